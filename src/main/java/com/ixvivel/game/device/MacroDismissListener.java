/*
 * Cleans up when a macro dialog closes. If the PcConnection is connected, it turns key logging off
 * with four false flags. Otherwise it calls resetTouch on the DeviceInfo with the stored
 * macroIndex and "M3".
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.PcConnection;

public final class MacroDismissListener implements DialogInterface.OnDismissListener {
    public final PcConnection settingsHelper;
    public final DeviceInfo macroManager;
    public final int macroIndex;

    public MacroDismissListener(PcConnection settingsHelper, DeviceInfo macroManager, int macroIndex) {
        this.settingsHelper = settingsHelper;
        this.macroManager = macroManager;
        this.macroIndex = macroIndex;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PcConnection settingsHelper = this.settingsHelper;
        // Exactly one of the two cleanups runs, chosen by the connected flag at the moment of
        // dismissal.
        if (settingsHelper.connected) {
            settingsHelper.setLogKey(false, false, false, false);
        } else {
            macroManager.resetTouch(macroIndex, "M3");
        }
    }
}
