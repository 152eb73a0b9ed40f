package app.detect;

import com.ixvivel.game.util.AppHelper;

import java.util.TimerTask;

public final class WriteRetryTask extends TimerTask {
    public final WriteScheduler scheduler;

    public WriteRetryTask(WriteScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        AppHelper.logChunked("writeCharacteristic retried");

        // A cancelled Timer cannot be reused, so it is cleared before continueWrite runs.
        if(scheduler.retryTimer != null) {
            scheduler.retryTimer.cancel();
            scheduler.retryTimer = null;
        }
        scheduler.continueWrite();
    }
}
