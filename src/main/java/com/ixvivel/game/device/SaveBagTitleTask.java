package com.ixvivel.game.device;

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
        return this.host.sendIfConnected(new DetectorCommand(true, false, false));
    }
}
