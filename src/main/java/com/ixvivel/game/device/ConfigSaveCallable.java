package com.ixvivel.game.device;

import java.io.IOException;
import java.util.concurrent.Callable;

import input.protocol.IntStringFloatMessage;

/**
 * Sends one IntStringFloatMessage (type 57, whose fields are an int, a string and an int) of mode,
 * path and value to the device.
 */
public final class ConfigSaveCallable implements Callable {

    public final DeviceInfo controller;
    public final int mode;
    public final String path;
    public final int value;

    public ConfigSaveCallable(DeviceInfo controller, int mode, String path, int value) {
        this.controller = controller;
        this.mode = mode;
        this.path = path;
        this.value = value;
    }

    @Override
    public final Object call() {
        DeviceInfo controller = this.controller;
        // Nothing is sent while disconnected.
        if (controller.isConnected()) {
            try {
                DeviceInfo.sendRequest(controller, new IntStringFloatMessage(mode, path, value));
            } catch (IOException e) {
                controller.handler.removeCallbacks(controller.relayListener);
                controller.resetConnection();
            }
        }
        // Returns null whether the send succeeded or not.
        return null;
    }
}
