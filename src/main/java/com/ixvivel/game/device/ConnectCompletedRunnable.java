/*
 * Sends a broadcast with the CONNECT_PC_FINISHED action and no extras, using the context held by
 * the DeviceInfo singleton, which must already be set when this runs.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.Intent;

public final class ConnectCompletedRunnable implements Runnable {
    public ConnectCompletedRunnable() {}

    @Override
    public final void run() {
        Context context = DeviceInfo.getInstance().context;
        Intent intent;
        intent = new Intent("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");
        context.sendBroadcast(intent);
    }
}
