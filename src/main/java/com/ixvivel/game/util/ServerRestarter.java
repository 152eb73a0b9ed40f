/*
 * Connect-timeout task: logs the failure, then reboots the input server through DeviceInfo.reboot.
 */
package com.ixvivel.game.util;

import com.ixvivel.game.device.DeviceInfo;

public final class ServerRestarter implements Runnable {

    @Override
    public final void run() {
        AppHelper.logChunked("restart input server by connecting device failed");
        DeviceInfo.getInstance().reboot();
    }
}
