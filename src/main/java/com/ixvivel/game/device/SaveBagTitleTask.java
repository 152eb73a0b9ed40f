package com.ixvivel.game.device;

import java.io.IOException;
import java.util.concurrent.Callable;

import input.protocol.DetectorCommand;

/**
 * Asks the input server's detector for a hit test of the current frame, whose bag title result
 * comes back as the BAG_TITLE broadcast (AccessoryCalibrationView's BagTitleReceiver). Runs on
 * DeviceInfo.executor; nothing is sent while disconnected.
 */
public final class SaveBagTitleTask implements Callable {
    public final DeviceInfo host;

    public SaveBagTitleTask(DeviceInfo host) {
        this.host = host;
    }

    @Override
    public Object call() {
        DeviceInfo dev = this.host;
        if (!dev.isConnected()) {
            return null;
        }
        try {
            DeviceInfo.sendRequest(dev, new DetectorCommand(true, false, false));
        } catch (IOException e) {
            dev.handler.removeCallbacks(dev.relayListener);
            dev.resetConnection();
        }
        return null;
    }
}
