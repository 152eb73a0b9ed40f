/*
 * Handles the reset dialog's export-then-reset button. It first exports the current weapon
 * configuration as a timestamped backup. Only when that export succeeds does it reset the parts
 * ticked in the dialog and refresh the panel. The checkbox flags, backup name and the two value
 * buttons all come from the shared ResetIntensityClickListener.
 */
package app.floatview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ExportThenResetListener implements DialogInterface.OnClickListener {
  public final ResetIntensityClickListener clickListener;

  public ExportThenResetListener(ResetIntensityClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ResetIntensityClickListener clickListener = this.clickListener;
    WeaponDetectorClient client = clickListener.client;
    WeaponIntensityPanel panel = clickListener.panel;
    Context ctx = panel.context;

    String weaponName = clickListener.backupName;
    // The timestamp uses a fixed US locale and a 24-hour pattern, so the backup name has the same
    // digit layout whatever the device locale.
    String name =
        ctx.getString(
            R.string.auto_backup_intensity,
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    String author = panel.context.getString(R.string.app_name);
    String description = panel.context.getString(R.string.auto_backup_intensity_desc);
    WeaponConfig config = client.weaponConfig;
    // Without a loaded config, nothing is exported or reset.
    if (config == null) {
      return;
    }
    if (client.exportConfig(
        ctx,
        weaponName,
        name,
        author,
        description,
        "",
        config.expiry,
        false,
        false,
        false,
        config != null && config.locked,
        true,
        true,
        true,
        null,
        null)) {
      // The reset runs only inside this branch, after a successful export, so the selected values
      // are never cleared here without a backup being written first.
      client.resetSelected(
          clickListener.intensityChecked,
          clickListener.adjustmentChecked,
          clickListener.figureChecked);
      panel.syncWeaponConfig();
      // Both value buttons are made visible again once the reset has been applied.
      clickListener.valueText.setVisibility(View.VISIBLE);
      clickListener.valueLabel.setVisibility(View.VISIBLE);
      panel.updateTitle();
    }
  }
}
