package app.weapon;

import android.os.SystemClock;

import java.util.AbstractCollection;
import java.util.TimerTask;

/**
 * Counts the timestamps in timeHistory from the last 30 s and passes twice that count, a
 * per-minute rate, to setApmMode.
 */
public final class RateSampler extends TimerTask {
    public final RemoteBase owner;

    public RateSampler(RemoteBase remoteBase) {
        this.owner = remoteBase;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        int i;
        RemoteBase remoteBase = this.owner;
        AbstractCollection collection = remoteBase.timeHistory;
        // The lock is the collection itself, so writers must lock the same object or iteration can
        // fail mid-loop.
        synchronized (collection) {
            long uptimeMillis = SystemClock.uptimeMillis();
            int i2 = 0;
            // Timestamps from the last 30 seconds, doubled to a per-minute count
            for (Long l : (AbstractCollection<Long>) collection) {
                if (uptimeMillis - l.longValue() < 30000) {
                    i2++;
                }
            }
            i = i2 * 2;
        }
        // The setter is called after the lock is released.
        remoteBase.setApmMode(i);
    }
}
