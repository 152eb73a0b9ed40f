package com.ixvivel.game.device;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import java.io.File;

import app.ble.connect.BleClient;
import app.ble.connect.BleException;
import app.ble.connect.ConnectConfig;
import selmevo.BleSession;
import selmevo.DownloadState;
import selmevo.SelmeVoGattCallback;

/**
 * The type-2 upgrade path of Dfu.startUpgrade, run once the device was disconnected from the input
 * client: connects to it over BLE (SelmeVoGattCallback finds its firmware characteristic), then
 * sends the file (DeviceTaskRunnable kind 1). DfuStateListener reports the outcome to Dfu.
 */
public final class UpgradeRunnable implements Runnable {
    public final Dfu outer;
    public final Device devices;
    public final Device.DeviceEntry dev;
    public final File file;

    public UpgradeRunnable(Dfu outer, Device devices, Device.DeviceEntry dev, File file) {
        this.outer = outer;
        this.devices = devices;
        this.dev = dev;
        this.file = file;
    }

    @Override
    public void run() {
        BleClient client = BleClient.getInstance(DeviceInfo.getInstance().context);
        BleSession session = new BleSession(client, dev.address, file);
        DfuStateListener listener = new DfuStateListener(this, session);
        session.onReady = new DeviceTaskRunnable(listener, new DownloadState(session), file, 1);
        try {
            client.connect(dev.address, new ConnectConfig(new ConnectConfig.Builder(dev.address)),
                    new SelmeVoGattCallback(session, listener));
        } catch (BleException e) {
            AppHelper.logException("upgrade connect error", e);
            outer.onUpgradeFinished(false);
        }
    }
}
