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

        // A cancelled Timer cannot be reused, so it is cleared before retryWrite runs.
        if(scheduler.timer != null) {
            scheduler.timer.cancel();
            scheduler.timer = null;
        }
        scheduler.retryWrite();
    }
}
