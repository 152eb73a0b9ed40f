/*
 * Timer task that retries a pending characteristic write. It cancels and clears the discover
 * task's writeRetryTimer before calling continueWrite, so continueWrite starts with no retry timer
 * set.
 */
package app.weapon;

import java.util.TimerTask;

public final class WriteRetryTask extends TimerTask {
    public final ServiceDiscoverTask state;

    public WriteRetryTask(ServiceDiscoverTask serviceDiscoverTask) {
        this.state = serviceDiscoverTask;
    }

    @Override
    public final void run() {
        Logger.logInfo("writeCharacteristic retried");
        ServiceDiscoverTask serviceDiscoverTask = this.state;
        if (serviceDiscoverTask.writeRetryTimer != null) {
            serviceDiscoverTask.writeRetryTimer.cancel();
            this.state.writeRetryTimer = null;
        }
        this.state.continueWrite();
    }
}
