/*
 * Adds or clears the mouse speed lock key on click. It sets the panel's mode to 1, so
 * ConfirmActionClickListener sends a picked key to updateSpeedStopKey, and it retitles the
 * stop-key grid. The current label of the add/delete button decides whether to show the grid for
 * picking or to remove the existing key.
 */
package app.floatview;

import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;


public final class SpeedLockKeyClickListener implements View.OnClickListener {
    public final MacroPropertyPanel owner;

    public SpeedLockKeyClickListener(MacroPropertyPanel floatMappingView) {
        this.owner = floatMappingView;
    }

    @Override
    public final void onClick(View view) {
        MacroPropertyPanel floatMappingView = this.owner;
        floatMappingView.mode = 1;
        floatMappingView.stopKeyGridTitle.setText(floatMappingView.context.getResources().getString(R.string.property_setting_mouse_speed_lock_key_edit));
        // With simple mapping keys on, any earlier pick is dropped and the title, key and hint
        // texts are reset, so confirming without a new pick only hides the grid.
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            MacroPropertyPanel floatMappingView2 = this.owner;
            floatMappingView2.pendingKey = null;
            floatMappingView2.titleText.setText(R.string.property_setting_mouse_speed_lock_key_edit);
            this.owner.keyText.setText("");
            this.owner.hintText.setText("");
        }
        // The button label tells whether it currently adds or deletes the key
        String charSequence = this.owner.addSpeedStopKey.getText().toString();
        if (app.ui2.ViewUtils.equalsResourceString(this.owner.context, R.string.property_setting_macro_add, charSequence)) {
            this.owner.stopKeyGrid.setVisibility(View.VISIBLE);
        } else if (app.ui2.ViewUtils.equalsResourceString(this.owner.context, R.string.property_setting_macro_delete, charSequence)) {
            this.owner.speedStopKeyValue.setVisibility(View.GONE);
            this.owner.speedStopKeyIcon.setVisibility(View.GONE);
            this.owner.addSpeedStopKey.setText(this.owner.context.getResources().getString(R.string.property_setting_macro_add));
            this.owner.state.deviceState.mouseSpeedStopKey = null;
        }
    }
}
