package Core2;

import android.util.Log;

/**
 * Log output of the ADB helpers (io.vallelia.adb) under one tag.
 */
public final class Logger {
    public static final String TAG = "adb";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
