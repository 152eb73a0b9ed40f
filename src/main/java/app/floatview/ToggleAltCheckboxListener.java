/*
 * Flips the mouseFollowedLeft flag in the panel's mouse config between 0 and 1 on each click and
 * sets the button's background to the checked or unchecked drawable to match.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;

public final class ToggleAltCheckboxListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final Button checkboxButton;

    public ToggleAltCheckboxListener(MacroPropertyPanel panel, Button button) {
        this.ownerPanel = panel;
        this.checkboxButton = button;
    }

    @Override
    public void onClick(View v) {
        MouseConfig deviceConfig = ownerPanel.state.deviceState;
        // Only 0 counts as off; any other stored value, not just 1, is treated as on and turns to
        // 0.
        if (deviceConfig.mouseFollowedLeft == 0) {
            deviceConfig.mouseFollowedLeft = 1;
            checkboxButton.setBackground(ownerPanel.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            deviceConfig.mouseFollowedLeft = 0;
            checkboxButton.setBackground(ownerPanel.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }
}
