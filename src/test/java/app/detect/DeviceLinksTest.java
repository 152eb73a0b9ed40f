package app.detect;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adbd.AdbDaemon;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.RaApplication;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.game.device.AdbManager;
import com.ixvivel.game.device.BleConnection;
import com.ixvivel.input.EventHub;

import input.protocol.DeviceInfoMessage;
import input.protocol.KeyedFlagPayload;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import app.weapon.InputHub;

import standin.DeviceStandIn;

/** D3: the device stand-in, linked over BLE and over the relay, reaches state 2 and exchanges frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceLinksTest {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    @Test
    public void bleLinkConnectsAndReadsDeviceInfo() throws Exception {
        // Job D3: BLE link to the stand-in reaches state 2 and reads its device info
        String address = "00:11:22:33:44:55";
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Mouse");
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"2.1\",\"battery\":77}", SERVICE, WRITE, NOTIFY);
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(RuntimeEnvironment.getApplication());

        engine.dispatchCommand(new DeviceInfoMessage(1, address, SERVICE.toString(), WRITE.toString(),
                NOTIFY.toString(), null, null, null, 5000, false));
        WriteScheduler link = (WriteScheduler) engine.findDevice(1);
        BluetoothGatt gatt = link.gatt;
        shadowOf(gatt).addDiscoverableService(standIn.service);
        shadowOf(gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
        shadowOf(gatt).notifyConnection(address);
        assertEquals(2, link.getConnectionState());

        link.onRawData(new byte[]{0, 2});
        standIn.notifyApp(gatt, link.gattCallback, standIn.answer(shadowOf(gatt).getLatestWrittenBytes()));
        waitFor(link, 77);
        assertEquals("2.1", link.revision);
    }

    @Test
    public void relayLinkConnectsAndReadsDeviceInfo() throws Exception {
        // Job D3: relay link to the stand-in reaches state 2 and reads its device info
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.4\",\"battery\":55}", SERVICE, WRITE, NOTIFY);
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(RuntimeEnvironment.getApplication());

        engine.dispatchCommand(new DeviceInfoMessage(2, "RELAY:Dongle", null, null, null, null, null, null, 0, false));
        RelayDevice link = (RelayDevice) engine.findDevice(2);
        waitUntil(() -> link.getConnectionState() == 2);
        assertEquals("Dongle", link.getName());

        engine.dispatchCommand(new KeyedFlagPayload(2, "RELAY:Dongle", true, standIn.answer(new byte[]{0, 2})));
        waitFor(link, 55);
        assertEquals("1.4", link.revision);
    }

    @Test
    @Config(application = RaApplication.class)
    public void bleLinkThroughTheInputServerShowsRevisionAndBattery() throws Exception {
        // Jobs D3 and B1 in activated mode: from the app's start and activation, a device connected on
        // the device tab is linked by the input server; its state and info reach the tab's rows, its
        // key frame reaches the server once, and disconnected from its row it leaves the server.
        com.ixvivel.game.device.Activation.packageService();
        DeviceInfo client = DeviceInfo.getInstance();
        client.serverPort = com.ixvivel.game.device.Activation.freePort();
        // activation: adbd pairs with the code it shows and runs the server's start command
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            AdbManager adb = new AdbManager(RuntimeEnvironment.getApplication());
            assertTrue(adb.pair(adbd.getPairingPort(), "482913"));
            adb.activate(adbd.getConnectPort(), client.serverPort).join(60000);
            waitUntil(client::isConnected);
            String address = "00:11:22:33:44:66";
            DeviceSettingsFragment fragment = com.ixvivel.game.device.DeviceScreensSetup.openDeviceTab();
            // The tab's add button lists the models; the Mouse is picked, by Bluetooth.
            OverlaySetup.tap(fragment.rootView.findViewById(R.id.devtab_add_device));
            OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(fragment.deviceListHolder.view, 1));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowLooper.idleMainLooper();
            Device.DeviceEntry entry = fragment.deviceSelector.items.get(0);
            // Connect with no bonded Mouse: the row warns and stays disconnected.
            fragment.reloadDevices();
            RecyclerView rows = fragment.rootView.findViewById(R.id.devtab_device_list);
            Button connect = com.ixvivel.game.device.DeviceScreensSetup.row(rows, 0).findViewById(R.id.devtab_row_action);
            OverlaySetup.tap(connect);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(0, Device.getInstance().getDeviceState(entry.id));
            // Once the system holds the Mouse's bond, connect takes its address.
            BluetoothDevice bonded = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            shadowOf(bonded).setName("Mouse");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
            // the stand-in has the GATT layout the app's device models give the Mouse
            DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"3.2\",\"battery\":64}", UUID.fromString(entry.config.getService()),
                    UUID.fromString(entry.config.getRx()), UUID.fromString(entry.config.getTx()));
            OverlaySetup.tap(connect);
            assertEquals(address, entry.address);

            ApiServer server = InputHub.getInstance().server;
            waitUntil(() -> server.findDevice(entry.id) instanceof WriteScheduler && ((WriteScheduler) server.findDevice(entry.id)).gatt != null);
            WriteScheduler link = (WriteScheduler) server.findDevice(entry.id);
            BluetoothGatt gatt = link.gatt;
            shadowOf(gatt).addDiscoverableService(standIn.service);
            shadowOf(gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
            shadowOf(gatt).setGattCallback(com.ixvivel.game.device.DeviceScreensSetup.binderThread(link.gattCallback));
            shadowOf(gatt).notifyConnection(address);
            waitUntil(() -> Device.getInstance().isStateConnected(entry.id));

            // After 5 s idle the keep-alive the app asks for (an empty frame) pings the device,
            // which answers with its info (the app asks again while the link still writes what the
            // connect sent it, the config applied to it included).
            waitUntil(() -> {
                ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
                client.writeEmptyFrame(entry.id);
                return Arrays.equals(new byte[]{0, 2}, shadowOf(gatt).getLatestWrittenBytes());
            });
            standIn.notifyApp(gatt, link.gattCallback, standIn.answer(shadowOf(gatt).getLatestWrittenBytes()));
            waitUntil(() -> Device.getInstance().getEntryFlag(entry.id) == 64);
            assertEquals("3.2", entry.upperName);
            assertEquals("3.2", fragment.firmwareRow.versionText.getText().toString());

            // The Mouse notifies a key frame (TOGGLE MOUSE) to both links: the server's own link
            // handles it; the app's channel, met over the same services, hands none to the hub.
            BleConnection own = (BleConnection) client.findHandler(entry.id);
            shadowOf(own.gatt).setGattCallback(com.ixvivel.game.device.DeviceScreensSetup.binderThread(own.gattCallback));
            shadowOf(own.gatt).addDiscoverableService(standIn.service);
            shadowOf(own.gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
            shadowOf(own.gatt).notifyConnection(address);
            waitUntil(() -> own.notifyChar != null && !own.connecting);
            byte[] key = DeviceStandIn.keyStateFrame(11, 1, 0, 0);
            int hubFrames = EventHub.sent.size();
            int mouseChanges = broadcasts("MOUSE_CHANGED");
            standIn.notifyApp(own.gatt, own.gattCallback, key);
            standIn.notifyApp(gatt, link.gattCallback, key);
            waitUntil(() -> broadcasts("MOUSE_CHANGED") > mouseChanges);
            DeviceInfo.commandExecutor.submit(() -> null).get(60, TimeUnit.SECONDS);
            InputHub.executor.submit(() -> null).get(60, TimeUnit.SECONDS);
            synchronized (EventHub.sent) {
                assertFalse(EventHub.sent.subList(hubFrames, EventHub.sent.size()).stream().anyMatch(f -> Arrays.equals(key, f)));
            }

            // The Mouse drops the app's own link, which starts reconnecting under its 5 s timeout (a timer thread).
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            shadowOf(own.gatt).notifyDisconnection(address);
            waitUntil(() -> own.retryTimer != null);
            Thread timeout = Thread.getAllStackTraces().keySet().stream().filter(t -> !threads.contains(t) && t.getClass().getName().equals("java.util.TimerThread")).findFirst().get();

            // Disconnected from its row, the Mouse leaves the server and stays out (the app's own link,
            // closed, reports nothing more, its timeout past too) until it is connected again.
            Button disconnect = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.devtab_row_action);
            OverlaySetup.tap(disconnect);
            OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            waitUntil(() -> server.findDevice(entry.id) == null && !Device.getInstance().isStateConnected(entry.id));
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            timeout.join(60000);
            DeviceInfo.commandExecutor.submit(() -> null).get(60, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertEquals(null, server.findDevice(entry.id));
            OverlaySetup.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.devtab_row_action));
            waitUntil(() -> server.findDevice(entry.id) instanceof WriteScheduler
                    && address.equals(((WriteScheduler) server.findDevice(entry.id)).getAddress()));
        }
    }

    private static int broadcasts(String action) {
        return (int) OverlaySetup.broadcasts().stream()
                .filter(i -> ("com.ixvivel.input.api.action." + action).equals(i.getAction())).count();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void waitFor(BluetoothMouseDevice link, int battery) throws InterruptedException {
        waitUntil(() -> link.battery == battery);
    }
}
