/*
 * OK handler of the disconnect dialog. It asks DeviceInfo to disconnect the entry held by the
 * originating DeviceDisconnectClickListener, passing the entry's id and address.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DisconnectConfirmListener
        implements DialogInterface.OnClickListener {

    public final DeviceDisconnectClickListener listener;

    public DisconnectConfirmListener(DeviceDisconnectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceInfo.getInstance().disconnectDevice(listener.entry.id, listener.entry.address);
    }
}
