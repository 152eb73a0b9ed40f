package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.detect.WriteScheduler;
import standin.DeviceStandIn;

/**
 * B8: a downloaded firmware goes to the device's GATT channel (OTA path); the channel's DFU_CHANGED
 * progress ends the upgrade as a success and drops the revision. Without activation, from the device
 * tab, the connected device's firmware is looked up, downloaded from the web stand-in and sent over
 * the device's OTA service block by block, with progress, to a successful end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfuTest extends WebStandIn.UpFromStart {
    static final UUID OTA = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID IDENTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID BLOCK = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    @Test
    public void otaUpgradeRunsToDone() throws Exception {
        // Job B8, activated: the app's own GATT channel to the device (made as the input client
        // connects) sends the firmware over the OTA service; the server's DFU_CHANGED ends the upgrade.
        Device.DeviceEntry entry = DeviceScreensSetup.init("Mouse", "C0:11:22:33:44:77");
        InputServerStandIn server = new InputServerStandIn();
        DeviceInfo di = DeviceInfo.getInstance();
        di.serverPort = server.server.getLocalPort();
        di.connect(true);
        DeviceScreensSetup.waitFor(() -> di.findHandler(entry.id) instanceof BleConnection
                && ((BleConnection) di.findHandler(entry.id)).gatt != null);
        BleConnection link = (BleConnection) di.findHandler(entry.id);
        DeviceStandIn mouse = new DeviceStandIn("{\"r\":\"1.0.1\"}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        BluetoothGattService ota = mouse.addOta(OTA, IDENTIFY, BLOCK);
        BluetoothGatt gatt = link.gatt;
        Shadows.shadowOf(gatt).setGattCallback(DeviceScreensSetup.binderThread(link.gattCallback));
        Shadows.shadowOf(gatt).addDiscoverableService(mouse.service);
        Shadows.shadowOf(gatt).addDiscoverableService(ota);
        Shadows.shadowOf(gatt).allowCharacteristicNotification(mouse.notifyCharacteristic);
        for (android.bluetooth.BluetoothGattCharacteristic c : ota.getCharacteristics()) {
            Shadows.shadowOf(gatt).allowCharacteristicNotification(c);
        }
        Shadows.shadowOf(gatt).notifyConnection(entry.address);
        DeviceScreensSetup.waitFor(() -> link.blockChar != null && !link.connecting);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.zip");
        byte[] firmware = new byte[64];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        Dfu dfu = Dfu.getInstance();
        Dfu.RevisionInfo info = new Dfu.RevisionInfo();
        info.localDfu = file;
        info.md5 = "";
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

        // A file shorter than the firmware answer said is refused as corrupted.
        info.length = 65;
        dfu.revisions.put(entry.address, info);
        dfu.startUpgrade(RuntimeEnvironment.getApplication(), "Mouse", entry.address);
        assertTrue(ended[0] && !ended[1] && !file.exists());

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        info.length = 64;
        ended[0] = false;
        dfu.startUpgrade(RuntimeEnvironment.getApplication(), "Mouse", entry.address);
        assertTrue(dfu.isUpgrading());
        DeviceScreensSetup.waitFor(() -> Arrays.equals(Arrays.copyOf(firmware, 16),
                Shadows.shadowOf(gatt).getLatestWrittenBytes()));
        mouse.requestBlock(gatt, Shadows.shadowOf(gatt).getGattCallback(), 0);
        byte[] lastBlock = new byte[18];
        lastBlock[0] = 3;
        System.arraycopy(firmware, 48, lastBlock, 2, 16);
        DeviceScreensSetup.waitFor(() -> !link.dfuOngoing);
        assertArrayEquals(lastBlock, Shadows.shadowOf(gatt).getLatestWrittenBytes());

        // The server hands the channel's last progress back as its DFU_CHANGED broadcast.
        di.handleIntent(new Intent("com.ixvivel.input.api.action.DFU_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DFU_PROGRESS", 100));
        ShadowLooper.idleMainLooper();
        assertTrue(ended[0] && ended[1]);
        assertTrue(!dfu.isUpgrading() && !dfu.revisions.containsKey(entry.address));
        di.disconnectDevice(entry.id, entry.address);
        server.server.close();
    }

    /**
     * A Mouse with an OTA service on the device stand-in, connected through the in-app engine, and
     * the device tab, which has asked the web stand-in for its firmware.
     */
    private static final class MouseOnTab {
        final Device.DeviceEntry entry;
        final DeviceStandIn mouse;
        final WriteScheduler link;
        final BluetoothGatt gatt;
        final FragmentActivity main;
        final DeviceSettingsFragment tab = new DeviceSettingsFragment();

        MouseOnTab(String address) throws Exception {
            entry = DeviceScreensSetup.init("Mouse", address);
            DeviceScreensSetup.startInAppEngine();
            mouse = new DeviceStandIn("{\"r\":\"1.0.1\",\"rc\":101,\"battery\":77}",
                    DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
            BluetoothGattService ota = mouse.addOta(OTA, IDENTIFY, BLOCK);
            link = DeviceScreensSetup.connectStandIn(entry, mouse, ota);
            gatt = link.gatt;
            DeviceScreensSetup.waitFor(() -> entry.revCode == 101);
            main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            DeviceScreensSetup.waitFor(() -> Dfu.getInstance().revisions.containsKey(entry.address));
        }
    }

    @Test
    public void firmwareDownloadsAndRunsToItsEndOverOta() throws Exception {
        // Job B8: device tab -> firmware answer -> firmware screen -> download -> OTA over BLE -> done.
        Application app = RuntimeEnvironment.getApplication();
        MouseOnTab on = new MouseOnTab("C0:11:22:33:44:66");
        Device.DeviceEntry entry = on.entry;
        Dfu dfu = Dfu.getInstance();
        DeviceScreensSetup.tapScreenButton(on.tab, R.string.device_firmware_upgrade);
        Intent opened;
        do {
            opened = Shadows.shadowOf(on.main).getNextStartedActivity();
        } while (!FirmwareUpdateActivity.class.getName().equals(opened.getComponent().getClassName()));
        FirmwareUpdateActivity screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, opened).setup().get();

        // On Wi-Fi the first tap downloads the package.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        screen.downloadButton.performClick();
        DeviceScreensSetup.waitFor(() -> app.getString(R.string.install).contentEquals(screen.downloadButton.getText()));
        assertTrue(dfu.isDownloadComplete(entry.address));
        byte[] firmware = Files.readAllBytes(dfu.revisions.get(entry.address).getFile().toPath());
        assertEquals(446, firmware.length);

        // The second tap installs: the identify goes out, then the device asks for block 0 and the
        // app sends every block, reporting progress.
        screen.downloadButton.performClick();
        DeviceScreensSetup.waitFor(() -> Arrays.equals(Arrays.copyOf(firmware, 16),
                Shadows.shadowOf(on.gatt).getLatestWrittenBytes()));
        on.mouse.requestBlock(on.gatt, Shadows.shadowOf(on.gatt).getGattCallback(), 0);
        DeviceScreensSetup.waitFor(() -> !dfu.isUpgrading() && screen.isFinishing());
        List<Float> progress = new ArrayList<>();
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED".equals(sent.getAction())) {
                progress.add(sent.getFloatExtra("com.ixvivel.game.device.dfu.extra.PROGRESS", -1));
            }
        }
        // One step per block, from 0 up to 100.
        assertTrue(progress.size() > 26 && progress.get(0) == 0f && progress.contains(100f));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        byte[] lastBlock = new byte[18];
        lastBlock[0] = 26;
        System.arraycopy(firmware, 26 * 16, lastBlock, 2, 16);
        assertArrayEquals(lastBlock, Shadows.shadowOf(on.gatt).getLatestWrittenBytes());
        // The upgrade ends as a success: the revision is dropped and the device disconnected.
        assertFalse(dfu.revisions.containsKey(entry.address));
        assertFalse(Device.getInstance().isStateConnected(entry.id));
    }

    @Test
    public void rowUpgradeDownloadsThenInstallsWithProgress() throws Exception {
        // Job B8 from the device tab's firmware row: its upgrade button downloads the package, the
        // upgrade starts once that download completes, its progress shows in the row's dialog, and
        // the dialog goes at the end.
        Application app = RuntimeEnvironment.getApplication();
        MouseOnTab on = new MouseOnTab("C0:11:22:33:44:65");
        Dfu dfu = Dfu.getInstance();
        // The device's next report refreshes the row, which now offers the upgrade.
        on.mouse.infoJson = "{\"r\":\"1.0.1\",\"rc\":101,\"battery\":76}";
        on.mouse.notifyApp(on.gatt, Shadows.shadowOf(on.gatt).getGattCallback(), DeviceStandIn.infoFrame(on.mouse.infoJson));
        View upgrade = on.tab.rootView.findViewById(R.id.devtab_firmware_upgrade);
        DeviceScreensSetup.waitFor(() -> upgrade.getVisibility() == View.VISIBLE);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        upgrade.performClick();
        assertTrue(on.tab.progressDialog.isShowing());
        List<String> shown = new ArrayList<>();
        on.tab.progressText.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) {
                shown.add(s.toString());
            }
        });

        // The download completes and the upgrade starts by itself: the identify goes out, the
        // device asks for block 0 and gets every block.
        DeviceScreensSetup.waitFor(() -> dfu.isUpgrading());
        byte[] firmware = Files.readAllBytes(dfu.revisions.get(on.entry.address).getFile().toPath());
        DeviceScreensSetup.waitFor(() -> Arrays.equals(Arrays.copyOf(firmware, 16),
                Shadows.shadowOf(on.gatt).getLatestWrittenBytes()));
        on.mouse.requestBlock(on.gatt, Shadows.shadowOf(on.gatt).getGattCallback(), 0);
        // The download's end, then the upgrade from 0 up to 100, a step per block, went through the
        // dialog's text; the dialog went at the end.
        DeviceScreensSetup.waitFor(() -> !dfu.isUpgrading() && !on.tab.progressDialog.isShowing()
                && shown.indexOf("100") < shown.lastIndexOf("0") && shown.lastIndexOf("100") > shown.lastIndexOf("0"));
        assertTrue(shown.toString(), shown.size() - shown.lastIndexOf("0") > 26);
        assertFalse(dfu.revisions.containsKey(on.entry.address));
    }
}
