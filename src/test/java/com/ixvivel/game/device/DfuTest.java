package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adbd.AdbDaemon;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.ixvivel.game.util.Device;
import com.ixvivel.input.EventHub;
import com.miracletek.game.R;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.detect.WriteScheduler;
import standin.DeviceStandIn;

/**
 * B8: the connected device's firmware is looked up at the web stand-in, downloaded and sent over
 * the device's OTA service block by block, with progress, to a successful end. Activated, from the
 * device tab's firmware row over the app's own GATT channel, the input server relaying its
 * DFU_CHANGED; without activation, from the firmware screen over the in-app engine's link.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuTest extends DeviceScreensSetup.FromTheStart {
    static final UUID OTA = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID IDENTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID BLOCK = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    /**
     * Android creates the manifest's content providers (the downloader's among them) as the app's
     * process starts; the storage has room for the package.
     */
    @Before
    public void startProvidersWithRoom() {
        DeviceScreensSetup.startManifestProviders(RuntimeEnvironment.getApplication());
        DeviceScreensSetup.freeSpace();
    }

    @Test
    public void rowUpgradeDownloadsThenInstallsOverTheAppsChannelWithProgress() throws Exception {
        // Job B8, activated through adbd: for a Mouse connected from the device tab, the firmware row's
        // upgrade is refused while the system holds the Mouse's bond; then its button downloads the
        // package, the upgrade starts once that download completes and runs over the app's own GATT
        // channel; its progress, relayed by the input server as DFU_CHANGED, shows in the row's
        // dialog, which goes at the end.
        Application app = RuntimeEnvironment.getApplication();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            DeviceScreensSetup.activate(adbd, "482913");
            DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
            DeviceStandIn mouse = new DeviceStandIn("{\"r\":\"1.0.1\",\"rc\":101,\"battery\":77}",
                    DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
            BluetoothGattService ota = mouse.addOta(OTA, IDENTIFY, BLOCK);
            String address = "C0:11:22:33:44:65";
            WriteScheduler link = DeviceScreensSetup.connectActivated(tab, "Mouse", address, mouse, ota);
            Device.DeviceEntry entry = Device.getInstance().findEntryByAddress(address);
            BleConnection own = (BleConnection) DeviceInfo.getInstance().findHandler(entry.id);
            DeviceScreensSetup.waitFor(() -> own.gatt != null);
            DeviceScreensSetup.meet(own.gatt, own.gattCallback, address, mouse, ota);
            DeviceScreensSetup.waitFor(() -> own.blockChar != null && !own.connecting);

            View upgrade = reportAgainOnceTheFirmwareIsKnown(tab, mouse, link.gatt, address);
            // Still bonded with the system: the upgrade asks to remove the bond; the system refuses the
            // app (it made the bond itself), and the app tells the user to remove it in its settings.
            OverlaySetup.tap(upgrade);
            OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.firmware_upgrade_remove_bond_tips, "Mouse"),
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)); // its OK
            bondRemovedInTheSystemSettings(address);
            onWifi(app);
            OverlaySetup.tap(upgrade);
            assertTrue(tab.progressDialog.isShowing());
            // the dialog's title above its number says what runs
            assertEquals(app.getString(R.string.device_firmware_upgrading), OverlaySetup.shownText((android.widget.TextView)
                    ((android.view.ViewGroup) tab.progressText.getParent()).getChildAt(0)));
            // What the dialog shows as the tap's layout pass ends (the download may have ended in it), then each change.
            List<String> shown = new ArrayList<>(List.of(tab.progressText.getText().toString()));
            tab.progressText.addTextChangedListener(new android.text.TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(android.text.Editable s) {
                    shown.add(s.toString());
                }
            });

            // The download completes and the upgrade starts by itself: the identify goes out, the
            // device asks for block 0 and gets every block.
            Dfu dfu = Dfu.getInstance();
            DeviceScreensSetup.waitFor(dfu::isUpgrading);
            byte[] firmware = Files.readAllBytes(dfu.revisions.get(address).getFile().toPath());
            DeviceScreensSetup.waitFor(() -> Arrays.equals(Arrays.copyOf(firmware, 16),
                    Shadows.shadowOf(own.gatt).getLatestWrittenBytes()));
            mouse.requestBlock(own.gatt, Shadows.shadowOf(own.gatt).getGattCallback(), 0);
            // The upgrade from 0 up to 100, a step per block, went through the dialog's text; the dialog
            // went at the end.
            DeviceScreensSetup.waitFor(() -> !dfu.isUpgrading() && !tab.progressDialog.isShowing()
                    && shown.lastIndexOf("100") > shown.lastIndexOf("0"));
            assertTrue(shown.toString(), shown.size() - shown.lastIndexOf("0") > 26);
            assertFalse(dfu.revisions.containsKey(address));
            assertTrue(OverlaySetup.broadcasts().stream().anyMatch(i -> "com.ixvivel.input.api.action.DFU_CHANGED"
                    .equals(i.getAction()) && i.getIntExtra("com.ixvivel.input.api.extra.DFU_PROGRESS", 0) == 100));
            EventHub.stopReading();
        }
    }

    @Test
    public void firmwareScreenDownloadsAndRunsToItsEndOverOta() throws Exception {
        // Job B8 without activation: device tab -> firmware screen -> download -> OTA over BLE -> done.
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn mouse = new DeviceStandIn("{\"r\":\"1.0.1\",\"rc\":101,\"battery\":77}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        String address = "C0:11:22:33:44:66";
        BluetoothGatt gatt = DeviceScreensSetup.connectFromTab(tab, "Mouse", address, mouse, mouse.addOta(OTA, IDENTIFY, BLOCK)).gatt;
        Device.DeviceEntry entry = Device.getInstance().findEntryByAddress(address);
        reportAgainOnceTheFirmwareIsKnown(tab, mouse, gatt, address);
        FirmwareUpdateActivity screen = DeviceScreensSetup.openScreen(tab, R.string.device_firmware_upgrade, FirmwareUpdateActivity.class);

        // On Wi-Fi the first tap downloads the package.
        onWifi(app);
        Dfu dfu = Dfu.getInstance();
        OverlaySetup.tap(screen.downloadButton);
        DeviceScreensSetup.waitFor(() -> app.getString(R.string.install).contentEquals(screen.downloadButton.getText()));
        // okdownload reads a task as complete from its last block's write and, for a moment while it ends it, as running;
        // the user's next tap comes once the download's thread is done
        DeviceScreensSetup.waitFor(() -> !com.liulishuo.okdownload.OkDownload.with().downloadDispatcher()
                .isRunning(dfu.revisions.get(address).getDownloadTask()));
        assertTrue(dfu.isDownloadComplete(address));
        byte[] firmware = Files.readAllBytes(dfu.revisions.get(address).getFile().toPath());
        assertEquals(446, firmware.length);

        // The second tap installs: the identify goes out, then the device asks for block 0 and the
        // app sends every block, reporting progress.
        // Still bonded with the system, the install only tells the user to remove the bond.
        OverlaySetup.tap(screen.downloadButton);
        assertEquals(app.getString(R.string.firmware_upgrade_remove_bond_tips, "Mouse"),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(dfu.isUpgrading());
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)); // its OK
        bondRemovedInTheSystemSettings(address);
        OverlaySetup.tap(screen.downloadButton);
        DeviceScreensSetup.waitFor(() -> Arrays.equals(Arrays.copyOf(firmware, 16), Shadows.shadowOf(gatt).getLatestWrittenBytes()));
        mouse.requestBlock(gatt, Shadows.shadowOf(gatt).getGattCallback(), 0);
        DeviceScreensSetup.waitFor(() -> !dfu.isUpgrading() && screen.isFinishing());
        List<Float> progress = new ArrayList<>();
        for (Intent sent : OverlaySetup.broadcasts()) {
            if ("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED".equals(sent.getAction())) {
                progress.add(sent.getFloatExtra("com.ixvivel.game.device.dfu.extra.PROGRESS", -1));
            }
        }
        // One step per block, from 0 up to 100, where it ends.
        assertTrue(progress.size() > 26 && progress.get(0) == 0f && progress.get(progress.size() - 1) == 100f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        byte[] lastBlock = new byte[18];
        lastBlock[0] = 26;
        System.arraycopy(firmware, 26 * 16, lastBlock, 2, 16);
        assertArrayEquals(lastBlock, Shadows.shadowOf(gatt).getLatestWrittenBytes());
        // The upgrade ends as a success: the revision is dropped and the device disconnected.
        assertFalse(dfu.revisions.containsKey(address));
        assertFalse(Device.getInstance().isStateConnected(entry.id));
    }

    /**
     * The tab asked the web stand-in for the device's firmware as the device connected; the device's
     * next report refreshes the firmware row, which then offers the upgrade. Returns its button.
     */
    private static View reportAgainOnceTheFirmwareIsKnown(DeviceSettingsFragment tab, DeviceStandIn device, BluetoothGatt gatt,
            String address) throws InterruptedException {
        DeviceScreensSetup.waitFor(() -> Dfu.getInstance().revisions.containsKey(address));
        device.infoJson = device.infoJson.replace("\"battery\":77", "\"battery\":76");
        device.notifyApp(gatt, Shadows.shadowOf(gatt).getGattCallback(), DeviceStandIn.infoFrame(device.infoJson));
        View upgrade = tab.rootView.findViewById(R.id.devtab_firmware_upgrade);
        DeviceScreensSetup.waitFor(upgrade::isShown);
        return upgrade;
    }

    /** The user removes the device's bond in the system's Bluetooth settings. */
    private static void bondRemovedInTheSystemSettings(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter.getRemoteDevice(address)).setBondState(BluetoothDevice.BOND_NONE);
        Shadows.shadowOf(adapter).setBondedDevices(java.util.Collections.emptySet());
    }

    /** The system reports Wi-Fi (the firmware downloads without asking about mobile data). */
    private static void onWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }
}
