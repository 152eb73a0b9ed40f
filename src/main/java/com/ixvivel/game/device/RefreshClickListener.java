package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RefreshClickListener implements DialogInterface.OnClickListener {

    public final DeviceController controller;

    public RefreshClickListener(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Reboots the controller without changing any setting, unlike DisableAndRefreshListener.
        controller.reboot();
    }
}
