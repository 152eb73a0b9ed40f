/*
 * Dialog button handler that only calls reboot on the DeviceInfo controller it was given, unlike
 * DisableAndRefreshListener, which first clears a settings flag.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RefreshClickListener implements DialogInterface.OnClickListener {

    public final DeviceInfo controller;

    public RefreshClickListener(DeviceInfo controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        controller.reboot();
    }
}
