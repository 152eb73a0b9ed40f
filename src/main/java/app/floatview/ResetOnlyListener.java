/*
 * Handles the reset-only button: it resets the parts ticked in the dialog without writing any
 * backup, then resyncs the panel, makes both value buttons visible and updates the panel title.
 * These are the same steps ExportThenResetListener takes after a successful export.
 */
package app.floatview;

import android.content.DialogInterface;
import android.view.View;

public final class ResetOnlyListener implements DialogInterface.OnClickListener {
  public final ResetIntensityClickListener clickListener;

  public ResetOnlyListener(ResetIntensityClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ResetIntensityClickListener clickListener = this.clickListener;
    clickListener.client.resetSelected(
        clickListener.intensityChecked,
        clickListener.adjustmentChecked,
        clickListener.figureChecked);
    WeaponIntensityPanel panel = clickListener.panel;
    panel.syncWeaponConfig();
    clickListener.valueText.setVisibility(View.VISIBLE);
    clickListener.valueLabel.setVisibility(View.VISIBLE);
    panel.updateTitle();
  }
}
