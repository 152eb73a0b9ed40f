/*
 * Reconnects the device after a reboot. It reads the device id and address through the confirm
 * listener's click listener when it runs, not when it was posted.
 */
package com.ixvivel.game.device;

public final class RebootFinishRunnable implements Runnable {
    public final RebootConfirmListener confirmListener;

    public RebootFinishRunnable(RebootConfirmListener confirmListener) {
        super();
        this.confirmListener = confirmListener;
    }

    @Override
    public final void run() {
        DeviceInfo info = this.confirmListener.clickListener.deviceInfo;
        int deviceId = this.confirmListener.clickListener.activity.deviceId;
        String address = this.confirmListener.clickListener.entry.address;
        info.connectDevice(deviceId, address);
    }
}
