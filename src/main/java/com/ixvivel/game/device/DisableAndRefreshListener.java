/*
 * Dialog button handler that turns off without-activate mode in the game settings and then calls
 * reboot on the DeviceInfo controller, so the restart happens with the mode already cleared.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class DisableAndRefreshListener
        implements DialogInterface.OnClickListener {

    public final DeviceInfo controller;

    public DisableAndRefreshListener(DeviceInfo controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GameSettings.getInstance().setWithoutActivateMode(false);
        controller.reboot();
    }
}
