/*
 * Handles the add/delete button for the mouse-lock stop key of a MacroPropertyPanel. Each click
 * first puts the panel in mode 0, so a later KeyClickListener pick goes to updateStopKey, and
 * retitles the key grid. In simple mapping mode it also clears pendingKey and the key and hint
 * texts. The button's current text then picks the action: the add string shows the key grid, and
 * the delete string hides the shown key, turns the button back to add and clears
 * deviceState.mouseStopKey.
 */
package app.floatview;

import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;
import app.ui2.ViewUtils;

public final class MouseLockClickListener implements View.OnClickListener {
    public final MacroPropertyPanel panel;

    @Override
    public final void onClick(View view) {
        this.panel.mode = 0;
        this.panel.stopKeyGridTitle.setText(this.panel.context.getResources().getString(R.string.property_setting_mouse_lock_key_edit));
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            this.panel.pendingKey = null;
            this.panel.titleText.setText(R.string.property_setting_mouse_lock_key_edit);
            this.panel.keyText.setText("");
            this.panel.hintText.setText("");
        }
        // Text that matches neither the add nor the delete string leaves the panel as it is, apart
        // from the mode and title set above.
        String add_macro = this.panel.addStopKey.getText().toString();
        if (app.ui2.ViewUtils.equalsResourceString(this.panel.context, R.string.property_setting_macro_add, add_macro)) {
            this.panel.stopKeyGrid.setVisibility(View.VISIBLE);
        } else if (app.ui2.ViewUtils.equalsResourceString(this.panel.context, R.string.property_setting_macro_delete, add_macro)) {
            this.panel.stopKeyValue.setVisibility(View.GONE);
            this.panel.stopKeyIcon.setVisibility(View.GONE);
            this.panel.addStopKey.setText(this.panel.context.getResources().getString(R.string.property_setting_macro_add));
            this.panel.state.deviceState.mouseStopKey = null;
        }
    }

    public MouseLockClickListener(MacroPropertyPanel macropropertyPanel) {
        this.panel = macropropertyPanel;
    }
}
