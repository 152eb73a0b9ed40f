/*
 * Opens the reset dialog for the current weapon and holds the state its helper listeners share:
 * panel, client, two value buttons, backup name and three checkbox flags. The toggle listeners
 * flip the flags. ResetOnlyListener and ExportThenResetListener read the flags to choose what to
 * reset. ResetDialogShowListener styles the buttons after the dialog is shown.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

public final class ResetIntensityClickListener implements View.OnClickListener {
  public final WeaponIntensityPanel panel;
  public final WeaponDetectorClient client;
  public final Button valueText, valueLabel;

  /**
   * Passed to exportConfig as its second argument when backing up before a reset.
   */
  public final String backupName;
  /**
   * These three flags are set to true each time the dialog is built and then toggled by their row
   * listeners; each one selects one part for resetSelected.
   */
  public boolean intensityChecked;
  public boolean adjustmentChecked;
  public boolean figureChecked;

  public ResetIntensityClickListener(
      WeaponIntensityPanel panel,
      WeaponDetectorClient client,
      Button valueText,
      Button valueLabel,
      String backupName) {
    this.panel = panel;
    this.client = client;
    this.valueText = valueText;
    this.valueLabel = valueLabel;
    this.backupName = backupName;
  }

  @Override
  public final void onClick(View v) {
    Context ctx = panel.context;
    // The negative button resets only, the positive button exports then resets, and the neutral
    // button cancels.
    AlertDialog d =
        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle(R.string.intensity_reset)
            .setNegativeButton(R.string.intensity_reset_s, new ResetOnlyListener(this))
            .setPositiveButton(
                R.string.intensity_export_then_reset_s, new ExportThenResetListener(this))
            .setNeutralButton(R.string.cancel, new NoOpDismissListener())
            .create();

    Window window = d.getWindow();
    if (window != null) {
      androidx.activity.result.DebugUtils.setOverlayWindowType(window);

      LayoutInflater inflater = LayoutInflater.from(ctx);
      View view = inflater.inflate(R.layout.reset_intensity, null);
      d.setView(view, 0, 0, 0, 0);

      // Starting every flag at true means a fresh dialog selects all three parts. The click
      // listener sits on the surrounding row, so tapping anywhere on it toggles the flag. The
      // background is set once here to show the starting state.
      this.intensityChecked = true;
      Button intensity = view.findViewById(R.id.checkbox_reset_intensity);
      view.findViewById(R.id.ll_checkbox_reset_intensity)
          .setOnClickListener(new IntensityCheckToggleListener(this, intensity));
      intensity.setBackground(
          intensityChecked
              ? ctx.getDrawable(R.drawable.float_setting_checkbox_yes)
              : ctx.getDrawable(R.drawable.float_setting_checkbox_no));

      this.adjustmentChecked = true;
      Button adjustment = view.findViewById(R.id.checkbox_reset_adjustment);
      view.findViewById(R.id.ll_checkbox_reset_adjustment)
          .setOnClickListener(new AdjustmentCheckToggleListener(this, adjustment));
      adjustment.setBackground(
          adjustmentChecked
              ? ctx.getDrawable(R.drawable.float_setting_checkbox_yes)
              : ctx.getDrawable(R.drawable.float_setting_checkbox_no));

      this.figureChecked = true;
      Button figure = view.findViewById(R.id.checkbox_reset_figure);
      view.findViewById(R.id.ll_checkbox_reset_figure)
          .setOnClickListener(new FigureCheckToggleListener(this, figure));
      figure.setBackground(
          figureChecked
              ? ctx.getDrawable(R.drawable.float_setting_checkbox_yes)
              : ctx.getDrawable(R.drawable.float_setting_checkbox_no));

      // Button styling waits for the show event, when the dialog's buttons exist.
      d.setOnShowListener(new ResetDialogShowListener(this, d));
    }
    app.ui.ViewUtils.showDialog(d);
  }
}
