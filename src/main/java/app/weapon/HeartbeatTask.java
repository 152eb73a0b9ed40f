package app.weapon;

import com.ixvivel.input.server.ApiServer;

import java.util.TimerTask;

/** Every second while heartbeats are on: each connected device gets its keep-alive tick. */
public final class HeartbeatTask extends TimerTask {
    public final ApiServer server;

    public HeartbeatTask(ApiServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        for (MouseDevice device : server.getAllBtDevices()) {
            if (device.isConnected()) {
                device.onReady();
            }
        }
    }
}
