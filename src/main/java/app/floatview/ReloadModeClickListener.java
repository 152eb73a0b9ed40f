/*
 * Click handler that sets the shared mouseLockAgainTouchType to 8 and clears the delay. It first
 * copies the current delay into the touch view's mouseLockAgainDelay field, where the type-2 and
 * type-3 handlers read it back. The seek bar and its label are reset to zero. Only the third row
 * gets the checked image.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ReloadModeClickListener implements View.OnClickListener {
    public final SeekBar val$delay_value;
    public final TextView val$delay_value_show;
    public final TextView val$mode_hold_switch;
    public final Drawable val$mode_hold_switch_nochecked_img;
    public final TextView val$mode_hold_switch_again;
    public final TextView val$mode_single_click;
    public final Drawable val$mode_single_click_checked_img;
    public final TouchContinueView touchView;

    public ReloadModeClickListener(Drawable mode_hold_switch_nochecked_img, Drawable mode_single_click_checked_img, SeekBar seekBar, TextView delay_value_show, TextView mode_hold_switch, TextView mode_single_click, TextView mode_hold_switch_again, TouchContinueView touchView) {
        this.touchView = touchView;
        this.val$delay_value = seekBar;
        this.val$delay_value_show = delay_value_show;
        this.val$mode_hold_switch = mode_hold_switch;
        this.val$mode_hold_switch_nochecked_img = mode_hold_switch_nochecked_img;
        this.val$mode_single_click = mode_single_click;
        this.val$mode_hold_switch_again = mode_hold_switch_again;
        this.val$mode_single_click_checked_img = mode_single_click_checked_img;
    }

    @Override
    public final void onClick(View view) {
        // The guard stops a second click from copying the already zeroed delay over the stored
        // value, which would lose it.
        if (this.touchView.state.deviceState.mouseLockAgainTouchType != 8) {
            // Save the current delay so the other modes can restore it
            this.touchView.mouseLockAgainDelay = this.touchView.state.deviceState.mouseLockAgainDelay;
            // The zero is set only after the copy above. For example, a delay of 800 leaves 800
            // stored on the touch view, puts 0 in the state, and shows "0.0".
            this.touchView.state.deviceState.mouseLockAgainDelay = 0;
            this.val$delay_value.setProgress(this.touchView.state.deviceState.mouseLockAgainDelay);
            this.val$delay_value_show.setText(String.valueOf(((float) ((this.touchView.state.deviceState.mouseLockAgainDelay * 10) / 10)) / 1000.0f));
            this.val$mode_hold_switch.setCompoundDrawablesWithIntrinsicBounds(this.val$mode_hold_switch_nochecked_img, null, null, null);
            this.val$mode_single_click.setCompoundDrawablesWithIntrinsicBounds(this.val$mode_hold_switch_nochecked_img, null, null, null);
            this.val$mode_hold_switch_again.setCompoundDrawablesWithIntrinsicBounds(this.val$mode_single_click_checked_img, null, null, null);
            // The type is set last, after the state and the views have been updated.
            this.touchView.state.deviceState.mouseLockAgainTouchType = 8;
        }
    }
}
