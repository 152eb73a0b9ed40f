/*
 * Confirms the key picked in the stop-key grid and routes it, by the panel's mode, to one of three
 * static update methods on the panel.
 */
package app.floatview;

import android.text.TextUtils;
import android.view.View;

public final class ConfirmActionClickListener implements View.OnClickListener {
    public final MacroPropertyPanel owner;

    public ConfirmActionClickListener(MacroPropertyPanel floatMappingView) {
        this.owner = floatMappingView;
    }

    @Override
    public final void onClick(View view) {
        // TextUtils.isEmpty is true for both null and an empty string, so with no key picked,
        // confirming only hides the grid.
        if (TextUtils.isEmpty(this.owner.pendingKey)) {
            this.owner.stopKeyGrid.setVisibility(View.GONE);
        } else if (this.owner.mode == 2) {
            MacroPropertyPanel floatMappingView = this.owner;
            MacroPropertyPanel.updateSwitchStopKey(floatMappingView, floatMappingView.pendingKey);
        } else if (this.owner.mode == 1) {
            MacroPropertyPanel floatMappingView2 = this.owner;
            MacroPropertyPanel.updateSpeedStopKey(floatMappingView2, floatMappingView2.pendingKey);
        } else {
            MacroPropertyPanel floatMappingView3 = this.owner;
            MacroPropertyPanel.updateStopKey(floatMappingView3, floatMappingView3.pendingKey);
        }
    }
}
