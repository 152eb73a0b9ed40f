/*
 * Runnable that calls DeviceInfo.debugCommand with only the clearMcu flag set.
 */
package app.floatview;

import com.ixvivel.game.device.DeviceInfo;

public final class ResetStateRunnable implements Runnable {
    public final void run() {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        final boolean clearAll = false;
        final boolean clearMcu = true;
        final boolean useCentralAddr = false;
        deviceInfo.debugCommand(useCentralAddr, clearMcu, clearAll);
    }
}
