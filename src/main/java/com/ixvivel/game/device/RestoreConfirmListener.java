/*
 * Performs a confirmed restore by sending code 53 to the device, disconnecting it and leaving the
 * screen.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.Device;

public final class RestoreConfirmListener
        implements DialogInterface.OnClickListener
{
    public final RestoreClickListener clickListener;

    public RestoreConfirmListener(RestoreClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Send restore action key
        DeviceInfo deviceInfo = this.clickListener.deviceInfo;
        int deviceId = this.clickListener.activity.deviceId;
        deviceInfo.sendTouchAt(deviceId, 53, 0);

        // Disconnect device
        Device.DeviceEntry entry = this.clickListener.entry;
        // Unlike the reboot path, no reconnect is scheduled here, so the device stays disconnected
        // after the restore.
        deviceInfo.disconnectDevice(entry.id, entry.address);
        this.clickListener.activity.onBackPressed();
    }
}
