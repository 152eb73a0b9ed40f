/*
 * Callable that sends a ScaleMessage with the stored scale and a fixed zero offset to a connected
 * device, and skips devices that are not connected.
 */
package com.ixvivel.game.device;

import input.protocol.ScaleMessage;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ScaledRefreshCall implements Callable {
    public final DeviceInfo host;
    public final float scale;
    public final float offset;

    public ScaledRefreshCall(DeviceInfo host, float scale) {
        this.host = host;
        this.scale = scale;
        this.offset = 0.0F;
    }

    @Override
    public Object call() {
        DeviceInfo dev = this.host;

        if (!dev.isConnected()) {
            return null;
        }

        try {
            DeviceInfo.sendRequest(dev, new ScaleMessage(this.scale, this.offset));
        } catch (IOException e) {
            // On IOException the device handler drops relayListener's pending posts before
            // resetConnection; null is returned on every path.
            dev.handler.removeCallbacks(dev.relayListener);
            dev.resetConnection();
        }

        return null;
    }
}
