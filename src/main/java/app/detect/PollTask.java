package app.detect;

import java.util.TimerTask;

/**
 * Timer callback that forwards each tick to the owner's updateCryogen.
 */
public final class PollTask extends TimerTask {

    public final RemoteBase owner;

    public PollTask(RemoteBase owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateCryogen();
    }
}
