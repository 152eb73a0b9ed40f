/*
 * Flips the reset dialog's adjustment flag, which is kept on the shared
 * ResetIntensityClickListener, and redraws the checkbox button so its icon matches the new value.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class AdjustmentCheckToggleListener implements View.OnClickListener {
  public final ResetIntensityClickListener clickListener;
  public final Button button;

  public AdjustmentCheckToggleListener(ResetIntensityClickListener clickListener, Button button) {
    this.clickListener = clickListener;
    this.button = button;
  }

  @Override
  public final void onClick(View v) {
    ResetIntensityClickListener clickListener = this.clickListener;
    Button button = this.button;
    // The flag is stored on the shared listener, not here, because ResetOnlyListener and
    // ExportThenResetListener read it from there when resetting.
    clickListener.adjustmentChecked = !clickListener.adjustmentChecked;
    button.setBackground(
        clickListener.adjustmentChecked
            ? clickListener.panel.context.getDrawable(
                R.drawable.float_setting_checkbox_yes)
            : clickListener.panel.context.getDrawable(
                R.drawable.float_setting_checkbox_no));
  }
}
