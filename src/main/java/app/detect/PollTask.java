package app.detect;

import java.util.TimerTask;

/**
 * Timer callback that forwards each tick to the owner's updateCryogen.
 */
public final class PollTask extends TimerTask {

    public final GameInputManager owner;

    public PollTask(GameInputManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateCryogen();
    }
}
