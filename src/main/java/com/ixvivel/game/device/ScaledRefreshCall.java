package com.ixvivel.game.device;

import protocol.ScaleMessage;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Sends the scale with a fixed offset of 0 to the device; does nothing when disconnected.
 */
public final class ScaledRefreshCall implements Callable {
    public final DeviceController host;
    public final float scale;
    public final float offset;

    public ScaledRefreshCall(DeviceController host, float scale) {
        this.host = host;
        this.scale = scale;
        this.offset = 0.0F;
    }

    @Override
    public Object call() {
        DeviceController dev = this.host;

        if (!dev.isConnected()) {
            return null;
        }

        try {
            DeviceController.sendRequest(dev, new ScaleMessage(this.scale, this.offset));
        } catch (IOException e) {
            // After a failed write, pending relayListener callbacks are dropped, then the
            // connection is reset.
            dev.handler.removeCallbacks(dev.relayListener);
            dev.resetConnection();
        }

        return null;
    }
}
