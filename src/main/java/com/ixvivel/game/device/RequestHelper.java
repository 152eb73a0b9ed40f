package com.ixvivel.game.device;

import android.os.Looper;

/**
 * Called before a request task is started: the task posts its result through a Looper, so the
 * calling thread gets one if it has none.
 */
public final class RequestHelper {

    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
