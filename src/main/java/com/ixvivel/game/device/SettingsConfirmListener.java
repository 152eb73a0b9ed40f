/*
 * Dialog button handler that calls the static MouseSettingsActivity.saveSettings with the stored
 * activity, whichever button index it receives.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class SettingsConfirmListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;

    public SettingsConfirmListener(MouseSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MouseSettingsActivity.saveSettings(activity);
    }
}
