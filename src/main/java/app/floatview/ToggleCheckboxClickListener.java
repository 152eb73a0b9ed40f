/*
 * Toggles the mouse rect flag in the panel's device state on click and switches the button
 * background to the matching checked or unchecked drawable.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class ToggleCheckboxClickListener implements View.OnClickListener {
    public final Button toggleButton;

    public final MacroPropertyPanel owner;

    public ToggleCheckboxClickListener(MacroPropertyPanel floatMappingView, Button button) {
        this.owner = floatMappingView;
        this.toggleButton = button;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 counts as off: 0 becomes 1 with the yes drawable, and any other value, such as 1
        // or 2, becomes 0 with the no drawable.
        if (this.owner.state.deviceState.mouseRectFlag == 0) {
            this.owner.state.deviceState.mouseRectFlag = 1;
            this.toggleButton.setBackground(this.owner.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
            return;
        }
        this.owner.state.deviceState.mouseRectFlag = 0;
        this.toggleButton.setBackground(this.owner.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
    }
}
