package app.weapon;

import com.ixvivel.input.server.ApiServer;

import app.detect.BluetoothMouseDevice;

/**
 * Packet 22: sends the state of every device again (config frames and DEV_STATE_CHANGED), off the
 * request thread.
 */
public final class StatusPoller implements Runnable {
    @Override
    public void run() {
        ApiServer server = InputHub.getInstance().server;
        if (server == null) {
            return;
        }
        server.sendDeviceStates();
        for (BluetoothMouseDevice device : server.getAllBtDevices()) {
            server.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", device.deviceIndex, null);
        }
    }
}
