package app.weapon;

import com.ixvivel.input.server.ApiServer;

import app.detect.BluetoothMouseDevice;

import java.util.TimerTask;

/** Every second while heartbeats are on: each connected device gets its keep-alive tick. */
public final class HeartbeatTask extends TimerTask {
    public final ApiServer server;

    public HeartbeatTask(ApiServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        for (BluetoothMouseDevice device : server.getAllBtDevices()) {
            if (device.isConnected()) {
                device.onDisconnected();
            }
        }
    }
}
