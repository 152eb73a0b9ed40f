/*
 * Retry step for a device info query. It logs the attempt, then writes an empty frame to the
 * device only if that device is still in the connected state and its entry's upperName is still
 * empty.
 */
package com.ixvivel.game.device;

import android.text.TextUtils;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

public final class QueryInfoRetryTask implements Runnable {
    public final Device targetDevice;
    public final int targetIndex;

    public QueryInfoRetryTask(Device device, int index) {
        targetDevice = device;
        targetIndex = index;
    }

    @Override
    public final void run() {
        Device device = targetDevice;
        int index = targetIndex;
        String prefix = "query info for ";
        String name = device.getDisplayName(index);
        // The log line is written on every run, even when the check below skips the write.
        AppHelper.logChunked(prefix + name + " again");
        Device.DeviceEntry entry = device.getEntryById(index);
        // ask again while the connected device has not reported its version yet
        if(device.isStateConnected(index)){
            if(TextUtils.isEmpty(entry.upperName)){
                DeviceInfo.getInstance().writeEmptyFrame(index);
            }
        }
    }
}
