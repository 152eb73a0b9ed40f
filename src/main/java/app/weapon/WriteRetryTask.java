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
        if (serviceDiscoverTask.retryTimer != null) {
            serviceDiscoverTask.retryTimer.cancel();
            this.state.retryTimer = null;
        }
        this.state.writeCharacteristic();
    }
}
