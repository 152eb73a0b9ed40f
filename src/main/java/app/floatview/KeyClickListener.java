/*
 * Hands one fixed key name to a MacroPropertyPanel updater, chosen by the panel's mode at click
 * time: 2 sets the switch stop key, 1 the speed stop key, and any other value the plain stop key.
 */
package app.floatview;

import android.view.View;

public final class KeyClickListener implements View.OnClickListener {
    public final String key;
    public final MacroPropertyPanel panel;

    @Override
    public final void onClick(View view) {
        // The mode is read on each click rather than at construction, so one listener follows
        // whatever mode was set last, such as the 0 that MouseLockClickListener sets.
        int i = this.panel.mode;
        String str = this.key;
        if (i == 2) {
            MacroPropertyPanel.updateSwitchStopKey(this.panel, str);
        } else if (i == 1) {
            MacroPropertyPanel.updateSpeedStopKey(this.panel, str);
        } else {
            MacroPropertyPanel.updateStopKey(this.panel, str);
        }
    }

    public KeyClickListener(MacroPropertyPanel macropropertyPanel, String str) {
        this.panel = macropropertyPanel;
        this.key = str;
    }
}
