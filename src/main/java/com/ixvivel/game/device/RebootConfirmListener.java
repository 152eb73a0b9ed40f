/*
 * Carries out a confirmed reboot: sends code 51 to the device, disconnects it, and copies the
 * activity's saved value into its last saved value. It then schedules RebootFinishRunnable to
 * reconnect and leaves the screen.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.Device;

public final class RebootConfirmListener
        implements DialogInterface.OnClickListener
{
    public final MouseSettingsActivity.RebootClickListener clickListener;

    public RebootConfirmListener(MouseSettingsActivity.RebootClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Send reboot action key
        DeviceInfo deviceInfo = this.clickListener.deviceInfo;
        int deviceId = this.clickListener.activity.deviceId;
        deviceInfo.sendTouchAt(deviceId, 51, 0);

        // Disconnect device
        Device.DeviceEntry entry = this.clickListener.entry;
        deviceInfo.disconnectDevice(entry.id, entry.address);
        MouseSettingsActivity this_ = this.clickListener.activity;
        this_.lastSavedValue = this_.savedValue;

        // Connect again after 3 seconds
        this_.handler.postDelayed(new RebootFinishRunnable(this), 3000L);

        // Leaving the screen comes last, and the reconnect is already queued on the activity's
        // handler by this point.
        this.clickListener.activity.onBackPressed();
    }
}
