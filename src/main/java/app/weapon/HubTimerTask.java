package app.weapon;

import com.ixvivel.input.EventHub;

import java.util.TimerTask;

/** Every 20 ms while the hub has slots: lets the virtual device advance its timed output. */
public final class HubTimerTask extends TimerTask {
    public final InputHub hub;

    public HubTimerTask(InputHub hub) {
        this.hub = hub;
    }

    @Override
    public void run() {
        synchronized (hub.lock) {
            EventHub.event_hub_tick(hub);
        }
    }
}
