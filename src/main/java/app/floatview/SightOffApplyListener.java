/*
 * Writes the sight-off seek bar value to the loaded weapon config when the dialog's apply button
 * is pressed. It commits and resyncs only when the ratio actually changes. It then marks the
 * dialog's label button with an asterisk when the stored ratio differs from the client's default
 * factor.
 */
package app.floatview;

import android.content.DialogInterface;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class SightOffApplyListener implements DialogInterface.OnClickListener {
  public final SightOffDialogClickListener clickListener;
  public final SeekBarRow sightOffRow;

  public SightOffApplyListener(SightOffDialogClickListener clickListener, SeekBarRow sightOffRow) {
    this.clickListener = clickListener;
    this.sightOffRow = sightOffRow;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    SightOffDialogClickListener clickListener = this.clickListener;
    WeaponDetectorClient client = clickListener.client;
    // Progress is in hundredths, so 125 becomes 1.25.
    float value = (float) sightOffRow.getValue() / 100f;
    // A zero ratio is stored as a tiny positive value instead
    if (value == 0f) {
      value = 1e-06f;
    }
    WeaponConfig config = client.weaponConfig;
    boolean changed;
    // With no loaded config, nothing is written or committed.
    if (config != null && config.sightOffRatio != value) {
      config.sightOffRatio = value;
      changed = true;
    } else {
      changed = false;
    }
    if (changed) {
      client.commitChanges();

      WeaponIntensityPanel panel = clickListener.panel;
      panel.syncWeaponConfig();

      WeaponConfig current = client.weaponConfig;
      // With a default of 1.0 and a stored ratio of 1.25 the label gets the asterisk; a stored
      // ratio equal to the default removes it.
      boolean isCustom = current != null && current.sightOffRatio > 0f && current.sightOffRatio != client.sightOffFactor;
      TextView sightOffLabel = clickListener.sightOffLabel;
      if (isCustom) {
        sightOffLabel.setText(panel.context.getString(R.string.intensity_sight_off_s) + "*");
      } else {
        sightOffLabel.setText(R.string.intensity_sight_off_s);
      }
    }
  }
}
