/*
 * When the dialog closes, turns off the PcConnection's key logging by passing four false flags to
 * setLogKey, without checking connection state.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.PcConnection;

public final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    public final PcConnection settingsHelper;

    public SettingsDismissListener(PcConnection settingsHelper) {
        this.settingsHelper = settingsHelper;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        settingsHelper.setLogKey(false, false, false, false);
    }
}
