/*
 * Click handler that toggles an on/off flag in the owning panel's shared device state and shows
 * the new value as a checkbox drawable on the given button.
 */
package app.floatview;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class CheckBoxToggleListener implements View.OnClickListener {
    public final MacroPropertyPanel owner;
    public final Button toggleButton;

    // Flips the checked flag and swaps the checkbox background to match.
    @Override
    public final void onClick(View view) {
        MacroPropertyPanel owner = this.owner;
        // Only 0 counts as unchecked, so any other stored value, such as 2, is reset to 0 on the
        // next click.
        if (owner.state.deviceState.mouseLockUnlockCall == 0) {
            owner.state.deviceState.mouseLockUnlockCall = 1;
            this.toggleButton.setBackground(owner.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            owner.state.deviceState.mouseLockUnlockCall = 0;
            this.toggleButton.setBackground(owner.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }

    /**
     * Both references are kept as given; the click handler reads through them on every click.
     */
    public CheckBoxToggleListener(MacroPropertyPanel owner, Button toggleButton) {
        this.owner = owner;
        this.toggleButton = toggleButton;
    }
}
