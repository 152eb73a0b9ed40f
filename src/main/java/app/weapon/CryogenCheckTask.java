package app.weapon;

import com.ixvivel.input.server.ApiServer;

import java.util.TimerTask;

/** Every minute while the cooler is on: re-decides the cooler state (updateCryogen). */
public final class CryogenCheckTask extends TimerTask {
    public final ApiServer server;

    public CryogenCheckTask(ApiServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        server.updateCryogen();
    }
}
