/*
 * Runs as a Callable that sends one IntBoolIntMessage carrying the start index, end index and
 * force flag to the host device, and does nothing if the device is not connected.
 */
package com.ixvivel.game.device;

import input.protocol.IntBoolIntMessage;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class AimState implements Callable {
    public final DeviceInfo host;
    public final int startIndex;
    public final boolean forceRefresh;
    public final int endIndex;

    public AimState(DeviceInfo host, int start, boolean force, int end) {
        this.host = host;
        this.startIndex = start;
        this.forceRefresh = force;
        this.endIndex = end;
    }

    @Override
    public Object call() {
        DeviceInfo dev = this.host;
        if (!dev.isConnected()) {
            return null;
        }
        try {
            DeviceInfo.sendRequest(dev, new IntBoolIntMessage(
                this.startIndex, this.endIndex, this.forceRefresh));
        } catch (IOException e) {
            // If the send fails, relayListener's pending posts are removed from the device handler
            // before the connection is reset; call() returns null either way.
            dev.handler.removeCallbacks(dev.relayListener);
            dev.resetConnection();
        }
        return null;
    }
}
