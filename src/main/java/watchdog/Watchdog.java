package watchdog;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Main-thread watchdog: a daemon thread posts a tick to the main looper every few seconds and logs
 * the main thread's stack when the previous tick has not run in that time.
 */
public final class Watchdog {
    private static Watchdog instance;
    public static final long INTERVAL_MS = 5000L;

    public Thread thread;
    public volatile long tick;
    public volatile long handledTick;

    public static synchronized Watchdog getInstance() {
        if (instance == null) {
            instance = new Watchdog();
        }
        return instance;
    }

    public static void init(Application application) {
        final Watchdog watchdog = getInstance();
        if (watchdog.thread != null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        watchdog.thread = new Thread("watchdog") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    final long current = ++watchdog.tick;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            watchdog.handledTick = current;
                        }
                    });
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (watchdog.handledTick < current) {
                        Throwable stack = new Throwable("main thread blocked");
                        stack.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
                        Log.w("Watchdog", "main thread did not respond in " + INTERVAL_MS + " ms", stack);
                    }
                }
            }
        };
        watchdog.thread.setDaemon(true);
        watchdog.thread.start();
    }
}
