/*
 * Performs the bind once the user accepts the dialog from BindClickListener. It reads the activity
 * and device back through that listener and passes the device's address and name to
 * AccountManager.bindDevice.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.AccountManager;

public final class BindConfirmListener implements DialogInterface.OnClickListener {

    public final BindClickListener listener;

    public BindConfirmListener(BindClickListener listener) {
        this.listener = listener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AccountManager account = AccountManager.getInstance();
        BoundDevicesActivity activity = ((BindClickListener) listener).adapter.activity;
        AccountManager.BoundDevice device = ((BindClickListener) listener).boundDevice;
        account.bindDevice(activity, device.address, device.name);
    }
}
