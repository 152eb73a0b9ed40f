/*
 * Drives the mouse-follow switch stop key button: each click sets panel mode 2 and retitles the
 * key grid, then opens the grid or clears the stored key, depending on the button text.
 */
package app.floatview;

import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;

public final class MacroKeyListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;

    public MacroKeyListener(MacroPropertyPanel panel) {
        this.ownerPanel = panel;
    }

    @Override
    public void onClick(View v) {
        MacroPropertyPanel panel = ownerPanel;
        panel.mode = 2;
        panel.stopKeyGridTitle.setText(panel.context.getResources().getString(R.string.property_setting_mouse_followed_switch_key_edit));
        // With simple key mapping on, the pending key and the title, key and hint texts are reset.
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            panel.pendingKey = null;
            panel.titleText.setText(R.string.property_setting_mouse_followed_switch_key_edit);
            panel.keyText.setText("");
            panel.hintText.setText("");
        }
        // The label acts as state: the add text shows the grid, while the delete text hides the
        // key display, sets the label back to add and nulls the stored key.
        String btnText = panel.addSwitchStopKey.getText().toString();
        if (app.ui2.ViewUtils.equalsResourceString(panel.context, R.string.property_setting_macro_add, btnText)) {
            panel.stopKeyGrid.setVisibility(View.VISIBLE);
        } else if (app.ui2.ViewUtils.equalsResourceString(panel.context, R.string.property_setting_macro_delete, btnText)) {
            panel.switchStopKeyValue.setVisibility(View.GONE);
            panel.switchStopKeyIcon.setVisibility(View.GONE);
            panel.addSwitchStopKey.setText(panel.context.getResources().getString(R.string.property_setting_macro_add));
            panel.state.deviceState.mouseFollowedStopKey = null;
        }
    }
}
