package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.detect.BluetoothMouseDevice;
import app.detect.GameInputManager;

/**
 * B8: a downloaded firmware goes to the device's GATT channel (OTA path); the channel's DFU_CHANGED
 * progress ends the upgrade as a success and drops the revision.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfuTest {
    @Test
    public void otaUpgradeRunsToDone() throws Exception {
        // Job B8: a firmware file goes to the GATT channel (OTA) and the progress broadcast ends the upgrade.
        Device.DeviceEntry entry = DeviceScreensSetup.init("OtaPad", "00:11:22:33:44:77");
        entry.channel = 3;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        final String[] received = new String[1];
        DeviceInfo.getInstance().handlers.put(entry.id, new BluetoothCommandChannel(entry.id) {
            @Override
            public void onMessage(int blockSize, String path) {
                received[0] = blockSize + ":" + path;
            }
        });
        Dfu dfu = Dfu.getInstance();
        Dfu.RevisionInfo info = new Dfu.RevisionInfo();
        info.localDfu = file;
        info.length = file.length();
        info.md5 = "";
        dfu.revisions.put(entry.address, info);
        final boolean[] ended = new boolean[2];
        dfu.listeners.add(new Dfu.UpgradeListener() {
            public void onDownloadResult(String address, boolean success) {}
            public void onInfoReady(String address) {}
            public void onProgressUpdate(String address, float percent) {}
            public void onUpgradeEnd(String address, boolean success) {
                ended[0] = true;
                ended[1] = success;
            }
        });

        dfu.startUpgrade(RuntimeEnvironment.getApplication(), "OtaPad", entry.address);
        DeviceInfo.commandExecutor.submit(() -> null).get(5, TimeUnit.SECONDS);
        assertEquals("16:" + file.getAbsolutePath(), received[0]);
        assertTrue(dfu.isUpgrading());

        DeviceInfo.getInstance().handleIntent(new Intent("com.ixvivel.input.api.action.DFU_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DFU_PROGRESS", 100));
        ShadowLooper.idleMainLooper();
        assertTrue(ended[0] && ended[1]);
        assertTrue(!dfu.isUpgrading() && !dfu.revisions.containsKey(entry.address));
    }

    @Test
    public void otaWithoutActivationGoesToTheEnginesLink() throws Exception {
        // Job B8 without activation: the firmware goes to the in-app engine's link of the device.
        Device.DeviceEntry entry = DeviceScreensSetup.init("OtaPad", "00:11:22:33:44:78");
        entry.channel = 3;
        GameSettings.getInstance().setWithoutActivateMode(true);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw2.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        final String[] received = new String[1];
        GameInputManager engine = GameInputManager.getInstance();
        engine.devices.add(new BluetoothMouseDevice(entry.id, engine) {
            @Override
            public void onNotify(int blockSize, String path) {
                received[0] = blockSize + ":" + path;
            }
        });
        Dfu.RevisionInfo info = new Dfu.RevisionInfo();
        info.localDfu = file;
        info.length = file.length();
        info.md5 = "";
        Dfu.getInstance().revisions.put(entry.address, info);

        Dfu.getInstance().startUpgrade(RuntimeEnvironment.getApplication(), "OtaPad", entry.address);
        DeviceInfo.commandExecutor.submit(() -> null).get(60, TimeUnit.SECONDS);
        assertEquals("16:" + file.getAbsolutePath(), received[0]);
    }
}
