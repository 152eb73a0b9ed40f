/*
 * Toggles mouseFollowedRight in the panel's mouse config between 0 and 1 per click, and sets the
 * button background to the yes or no checkbox drawable to match.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;

public final class ToggleCheckboxListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final Button checkboxButton;

    public ToggleCheckboxListener(MacroPropertyPanel panel, Button button) {
        this.ownerPanel = panel;
        this.checkboxButton = button;
    }

    @Override
    public void onClick(View v) {
        MouseConfig deviceConfig = ownerPanel.state.deviceState;
        // Any non-zero value is read as checked, so a click always ends at 0 or 1.
        if (deviceConfig.mouseFollowedRight == 0) {
            deviceConfig.mouseFollowedRight = 1;
            checkboxButton.setBackground(ownerPanel.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            deviceConfig.mouseFollowedRight = 0;
            checkboxButton.setBackground(ownerPanel.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }
}
