package com.ixvivel.game.device;

import com.ixvivel.game.util.Device;

/**
 * Reconnects the device using the given entry's address and the activity's current deviceId.
 */
public final class MouseSettingsActivity$33 implements Runnable {
    public final MouseSettingsActivity activity;
    public final DeviceInfo val$deviceInfo;
    public final Device.DeviceEntry val$entry;

    public MouseSettingsActivity$33(MouseSettingsActivity activity, DeviceInfo deviceInfo, Device.DeviceEntry entry) {
        super();
        this.activity = activity;
        this.val$deviceInfo = deviceInfo;
        this.val$entry = entry;
    }

    @Override
    public final void run() {
        this.val$deviceInfo.connectDevice(this.activity.deviceId, this.val$entry.address);
    }
}
