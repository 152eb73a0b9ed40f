/*
 * Closes the mouse-lock key picker of a MacroPropertyPanel by setting its stopKeyGrid to GONE; the
 * clicked view is not used.
 */
package app.floatview;

import android.view.View;

public final class HideMouseLockClickListener implements View.OnClickListener {
    public final MacroPropertyPanel panel;

    @Override
    public final void onClick(View view) {
        this.panel.stopKeyGrid.setVisibility(View.GONE);
    }

    public HideMouseLockClickListener(MacroPropertyPanel macropropertyPanel) {
        this.panel = macropropertyPanel;
    }
}
