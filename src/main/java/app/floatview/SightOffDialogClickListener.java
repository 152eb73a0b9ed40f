/*
 * Opens a dialog with a single SeekBarRow for the sight-off ratio, measured in hundredths and
 * formatted by SightOffFactorFormatter. The row is handed to SightOffApplyListener, which reads it
 * when apply is pressed; cancel leaves the config untouched. The label button is passed along too,
 * so the apply step can mark it.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

public final class SightOffDialogClickListener implements View.OnClickListener {
  public final WeaponIntensityPanel panel;
  public final WeaponDetectorClient client;
  public final Button sightOffLabel;

  public SightOffDialogClickListener(
      WeaponIntensityPanel panel, WeaponDetectorClient client, Button sightOffLabel) {
    this.panel = panel;
    this.client = client;
    this.sightOffLabel = sightOffLabel;
  }

  @Override
  public final void onClick(View v) {
    WeaponIntensityPanel panel = this.panel;
    LayoutInflater inflater = LayoutInflater.from(panel.context);
    View view = inflater.inflate(R.layout.edit_sight_off_factors, null);

    WeaponDetectorClient client = this.client;
    // The third argument is the default sight-off factor times 200, and the fourth is the current
    // ratio times 100; a default of 1.0 and a ratio of 0.6 give 200 and 60.
    SeekBarRow sightOffFactor =
        new SeekBarRow(
            view.findViewById(R.id.sight_off_seekbar),
            0,
            (int) (client.sightOffFactor * 200f),
            (int) (client.getSightOffRatio() * 100f),
            0,
            new SightOffFactorFormatter());

    Context ctx = panel.context;
    AlertDialog d =
        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle(R.string.intensity_sight_off)
            .setPositiveButton(R.string.apply, new SightOffApplyListener(this, sightOffFactor))
            .setNegativeButton(android.R.string.cancel, null)
            .create();

    // The layout is attached and the title filled in only when the dialog has a window.
    Window window = d.getWindow();
    if (window != null) {
      androidx.activity.result.DebugUtils.setOverlayWindowType(window);
      d.setView(view, 0, 0, 0, 0);

      ((TextView) view.findViewById(R.id.sight_off_factor_title))
          .setText(ctx.getString(R.string.intensity_sight_off_factor_title, client.sightOffFactor));
    }
    app.ui.ViewUtils.showDialog(d);
  }
}
