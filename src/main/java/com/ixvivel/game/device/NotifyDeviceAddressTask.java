/*
 * Deferred connect call: on run it passes the stored index and the entry's address to
 * DeviceInfo.connectDevice. The address is read from the entry when the task runs, not when it is
 * built.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.Device;

public final class NotifyDeviceAddressTask implements Runnable {
    public final DeviceInfo controller;
    public final int index;
    public final Device.DeviceEntry entry;

    public NotifyDeviceAddressTask(DeviceInfo controller, int index, Device.DeviceEntry entry) {
        this.controller = controller;
        this.index = index;
        this.entry = entry;
    }

    @Override
    public final void run() {
        String entryAddress;
        DeviceInfo controller = this.controller;
        int deviceIndex = this.index;
        entryAddress = this.entry.address;
        controller.connectDevice(deviceIndex, entryAddress);
    }
}
