package com.ixvivel.game.device;

import app.detect.GameInputManager;

/**
 * Queued on DeviceInfo's command executor by Dfu.startUpgrade: hands the firmware file to the
 * device's GATT channel, whose onMessage(blockSize, path) runs the OTA and reports DFU_CHANGED;
 * without activation the in-app engine's link of the device runs it (onNotify).
 */
public final class SetDfuTask implements Runnable {
    public final DeviceInfo core;
    public final int id;
    public final String path;
    public final int blockSize;

    public SetDfuTask(DeviceInfo core, int id, String path, int blockSize) {
        this.core = core;
        this.id = id;
        this.path = path;
        this.blockSize = blockSize;
    }

    @Override
    public void run() {
        BluetoothCommandChannel channel = core.findHandler(id);
        if (channel != null) {
            channel.onMessage(blockSize, path);
        } else if (!core.isUsbMode() && GameInputManager.getInstance().findDevice(id) != null) {
            GameInputManager.getInstance().findDevice(id).onNotify(blockSize, path);
        }
    }
}
