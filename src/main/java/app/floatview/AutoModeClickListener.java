/*
 * Click handler for one of three mode rows that share a delay seek bar. It sets the shared device
 * state's mouseLockAgainTouchType to 3. If the old type was 8 and the delay is zero, it first puts
 * back the delay that the type-8 handler stored on the touch view, and refreshes the seek bar and
 * its label. It then redraws the left drawable of each row, so that only the single-click row
 * shows the checked image.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class AutoModeClickListener implements View.OnClickListener {
    public final SeekBar val$delay_value;
    public final TextView val$delay_value_show;
    public final TextView val$mode_hold_switch;
    public final TextView val$mode_hold_switch_again;
    public final Drawable val$mode_hold_switch_nochecked_img;
    public final TextView val$mode_single_click;
    public final Drawable val$mode_single_click_checked_img;
    public final TouchContinueView touchView;

    public AutoModeClickListener(Drawable mode_hold_switch_nochecked_img, Drawable mode_single_click_checked_img, SeekBar seekBar, TextView delay_value_show, TextView mode_hold_switch, TextView mode_single_click, TextView mode_hold_switch_again, TouchContinueView touchView) {
        this.touchView = touchView;
        this.val$delay_value = seekBar;
        this.val$delay_value_show = delay_value_show;
        this.val$mode_hold_switch = mode_hold_switch;
        this.val$mode_hold_switch_nochecked_img = mode_hold_switch_nochecked_img;
        this.val$mode_single_click = mode_single_click;
        this.val$mode_single_click_checked_img = mode_single_click_checked_img;
        this.val$mode_hold_switch_again = mode_hold_switch_again;
    }

    @Override
    public final void onClick(View view) {
        // A click while type 3 is already selected does nothing, so the delay and the images stay
        // as they are.
        if (this.touchView.state.deviceState.mouseLockAgainTouchType != 3) {
            // Leaving mode 8 with a cleared delay: restore the delay saved when mode 8 was chosen
            if (this.touchView.state.deviceState.mouseLockAgainTouchType == 8 && this.touchView.state.deviceState.mouseLockAgainDelay == 0) {
                this.touchView.state.deviceState.mouseLockAgainDelay = this.touchView.mouseLockAgainDelay;
                this.val$delay_value.setProgress(this.touchView.state.deviceState.mouseLockAgainDelay);
                // The integer math keeps the value in milliseconds, and the float division turns
                // it into seconds. For example, 1500 becomes 1500*10/10 = 1500, then 1500/1000f =
                // 1.5, shown as "1.5".
                this.val$delay_value_show.setText(String.valueOf(((float) ((this.touchView.state.deviceState.mouseLockAgainDelay * 10) / 10)) / 1000.0f));
            }
            this.val$mode_hold_switch.setCompoundDrawablesWithIntrinsicBounds(this.val$mode_hold_switch_nochecked_img, null, null, null);
            this.val$mode_single_click.setCompoundDrawablesWithIntrinsicBounds(this.val$mode_single_click_checked_img, null, null, null);
            this.val$mode_hold_switch_again.setCompoundDrawablesWithIntrinsicBounds(this.val$mode_hold_switch_nochecked_img, null, null, null);
            // The type is written last, because the check for 8 above must still see the old type.
            this.touchView.state.deviceState.mouseLockAgainTouchType = 3;
        }
    }
}
