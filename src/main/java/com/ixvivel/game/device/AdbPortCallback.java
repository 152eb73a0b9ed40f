package com.ixvivel.game.device;

import com.ixvivel.game.util.AppHelper;

import io.vallelia.adb.NsdDiscoverer;

/**
 * Receives the wireless-debugging connect port found by RaApplication's mDNS discovery of
 * "_adb-tls-connect._tcp" and keeps it in DeviceInfo for the ADB connection.
 */
public final class AdbPortCallback implements NsdDiscoverer.PortCallback {
    public final DeviceInfo deviceInfo;

    public AdbPortCallback(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onPortReady(int port) {
        AppHelper.logChunked("adb connect port: " + port);
        deviceInfo.adbPort = port;
    }
}
