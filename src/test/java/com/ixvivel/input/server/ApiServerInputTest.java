package com.ixvivel.input.server;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import adbd.AdbDaemon;

import app.detect.WeaponFrames;
import app.detect.WriteScheduler;

import app.floatview.CurrentConfigView;
import app.floatview.CurrentConfigViewTest;
import app.floatview.DbManager;
import com.ixvivel.game.util.GameSettings;
import app.floatview.OverlayManager;
import app.floatview.PropertyView;

import app.weapon.ArenaKeyMapper;
import app.weapon.InputHub;
import app.weapon.RadiusMapper;
import app.weapon.RemoteBase;

import com.ixvivel.game.device.AdbManager;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.EventHub;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import input.protocol.DetectorCommand;

import input.protocol.DeviceInfoMessage;
import input.protocol.KeyedFlagPayload;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import standin.DeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** D4: grab through the event hub, hub commands out, hub frames in as touches of the device's slots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerInputTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frameWithAKnownWeaponIsBroadcastByTheDetector() throws Exception {
        // Job D5 in the input server: the app's detector config (packet 15) and start (packet 28);
        // the weapon slots of a screen frame come out as the broadcasts the app reads: the
        // calibration's texts, the weapon of the config, the detector status with its rect, and
        // on a hit test the bag title's hash.
        Application app = RuntimeEnvironment.getApplication();
        // what the app's start sets up, from which packet 15 reads the detection settings
        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        DbManager.instance = new DbManager(app);
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = app;
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        WeaponConfig config = WeaponFrames.config();
        server.handlePacket(client.buildSettings(config));
        server.handlePacket(new DetectorCommand(false, true, false));
        server.weaponDetector.frames.add(WeaponFrames.bitmap(WeaponFrames.frame(0, -1)));
        Intent seen = WeaponFrames.await(app, "ACCESSORY_CHANGED", i -> true);
        assertEquals("-1,-1,-1,-1,-1,-1|-1,-1,-1,-1,-1,-1", seen.getStringExtra(EXTRA + "ACCESSORY_RESULT"));
        assertEquals(WeaponFrames.slotRect(1, 7).flattenToString(),
                seen.getStringExtra(EXTRA + "ACCESSORY_POSITION").split("\\|")[1].split(",")[5]);
        // the weapons resource knows the weapon by the hash its slot showed
        String weaponHash = seen.getStringExtra(EXTRA + "ACCESSORY_HASH").split("\\|")[0].split(",")[5];
        config.bags[0].first[7].hash[0] = "|" + weaponHash;
        config.bags[0].second[7].hash[0] = "|" + weaponHash;
        server.handlePacket(client.buildSettings(config));

        server.handlePacket(new DetectorCommand(true, false, false));
        server.weaponDetector.frames.add(WeaponFrames.bitmap(WeaponFrames.frame(1, -1)));
        Intent status = WeaponFrames.await(app, "DETECTOR_STATUS_CHANGED", i -> i.getLongExtra(EXTRA + "DATA", 0) == 1);
        assertEquals(WeaponFrames.slotRect(1, 7).flattenToString(), status.getStringExtra(EXTRA + "DETECT_RECT"));
        assertEquals(1, status.getIntExtra(EXTRA + "SENDER", 0));
        assertEquals(WeaponFrames.WEAPON_ID, WeaponFrames.await(app, "WEAPON_CHANGED", i -> i.getLongExtra(EXTRA + "DATA", -1) >= 0).getLongExtra(EXTRA + "DATA", 0));
        assertEquals("-1,-1,-1,-1,-1,-1|-1,-1,-1,-1,-1,0", WeaponFrames.await(app, "ACCESSORY_CHANGED",
                i -> i.getStringExtra(EXTRA + "ACCESSORY_RESULT").endsWith("0")).getStringExtra(EXTRA + "ACCESSORY_RESULT"));
        assertEquals(64, WeaponFrames.await(app, "BAG_TITLE", i -> true).getStringExtra(EXTRA + "HASH").length());
    }

    private static final String EXTRA = "com.ixvivel.input.api.extra.";

    @Test
    public void grabAndHubFramesBecomeTouches() throws Exception {
        // Job D4: from the server's start, hub frames its event reader reads become touches on the
        // virtual device (the app sends no grab request, packet 8: none is sent here).
        // the app's uid comes from the package service, which the host lacks
        com.ixvivel.game.device.Activation.packageService();
        PacketServer channel = ApiServer.start("com.miracletek.game", 0);
        ApiServer server = channel.server;
        assertTrue(InputHub.getInstance().server == server);

        // A relay device in slot 0, then a command for it through the hub.
        server.handlePacket(new DeviceInfoMessage(0, "RELAY:pad", null, null, null, null, null, null, 0, false));
        byte[] command = {3, 4, 2, 1};
        server.handlePacket(new KeyedFlagPayload(0, "RELAY:pad", true, command));
        InputHub.executor.submit(() -> null).get();
        assertEquals(3, EventHub.sent.get(EventHub.sent.size() - 1)[0]);

        // The device presses button 3 at (256, 512), moves, then lets go.
        int key = 3;
        EventHub.feed(0, new byte[]{0x04, 3, 0x00, 0x21, 0x00});
        waitFor(() -> server.slots[key].state == 0 && server.slots[key].point.y == 512f);
        assertEquals(256f, server.slots[key].point.x, 0f);
        assertEquals(512f, server.slots[key].point.y, 0f);
        EventHub.feed(0, new byte[]{0x14, 3, 0x10, 0x21, 0x00});
        EventHub.feed(0, new byte[]{0x24, 3, 0x10, 0x21, 0x00});
        waitFor(() -> server.slots[key].state == 1 && server.slots[key].pointerId == -1);
        assertEquals(272f, server.slots[key].point.x, 0f);
        assertEquals(-1, server.slots[key].pointerId);

        EventHub.stopReading();
        channel.close();
    }

    /** A key frame of a device (InputMessages' axis frame): group 0 down, 1 move, 2 up, 5 position. */
    private static byte[] key(int group, int index, int x, int y) {
        return new byte[]{(byte) (group << 4 | 4), (byte) index, (byte) x, (byte) ((y >> 8 & 0xf) << 4 | (x >> 8 & 0xf)), (byte) y};
    }

    @Test
    @Config(application = com.ixvivel.game.RaApplication.class, qualifiers = "w891dp-h411dp-land")
    public void arenaGameJoystickDragAndApm() throws Exception {
        // Jobs D4, D3 and C2 in activated mode, from the app's start on a phone held landscape: adbd
        // starts the server, the arena MOBA is on top, a GamePad and a Mouse are connected from the device tab, and the
        // editor (from the logo's menu) applies the pad's JOYSTICK (its window never opened), key A
        // as a MOBA joystick of range 100 and the simulated key H. The pad's JOY STICK then drives
        // the joystick region, A's drag lands where the game's mapper puts it, a finger on H (read
        // from the grabbed devices) takes H's hub touch slots; a position frame is kept, the taps
        // change the APM the app shows, and the relative mouse's idle touch is lifted.
        com.ixvivel.game.device.Activation.packageService();
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo client = DeviceInfo.getInstance();
        client.serverPort = com.ixvivel.game.device.Activation.freePort();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            AdbManager manager = new AdbManager(app);
            assertTrue(manager.pair(adbd.getPairingPort(), "482913"));
            manager.activate(adbd.getConnectPort(), client.serverPort).join(60000);
            waitFor(client::isConnected);
            ApiServer server = InputHub.getInstance().server;
            // the server's shell bridge reads the app on top
            server.setTopApp("com.tencent.tmgp.sgame");
            assertTrue(server.gameMapper instanceof ArenaKeyMapper);

            // The GamePad, and the Mouse its simulated key H is associated with, connected from the
            // device tab.
            DeviceSettingsFragment tab = com.ixvivel.game.device.DeviceScreensSetup.openDeviceTab();
            Device.DeviceConfig model = Device.getInstance().findConfigByName("GamePad");
            DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.0\"}", UUID.fromString(model.getService()),
                    UUID.fromString(model.getRx()), UUID.fromString(model.getTx()));
            Device.DeviceEntry pad = connectFromTab(tab, 0, "00:11:22:33:44:77", standIn);
            connectFromTab(tab, 1, "00:11:22:33:44:78", new DeviceStandIn("{\"r\":\"1.0\"}", standIn.service.getUuid(),
                    standIn.writeCharacteristic.getUuid(), standIn.notifyCharacteristic.getUuid()));
            assertEquals("GamePad", pad.config.getName());
            BluetoothGatt gatt = ((WriteScheduler) server.findDevice(pad.id)).gatt;

            // The editor from the logo's menu: A is placed from its key grid (shown with a mouse) and
            // made a MOBA joystick of range 100 in its window, H is placed; apply.
            OverlayManager overlay = OverlayManager.getInstance();
            CurrentConfigView view = CurrentConfigViewTest.openEditorFromLogo(overlay);
            ShadowLooper.idleMainLooper();
            CurrentConfigViewTest.place(view, CurrentConfigViewTest.gridKey(view, "A"), 200, 300);
            CurrentConfigViewTest.place(view, CurrentConfigViewTest.gridKey(view, "H"), 250, 380);
            PropertyView property = CurrentConfigViewTest.openProperty(view, "A");
            ShadowLooper.idleMainLooper();
            // its style list's MOBA joystick row, scrolled to; the range dragged to 99, then + once
            OverlaySetup.tap(CurrentConfigViewTest.styleRow(property, 5));
            ((SeekBar) property.findViewById(R.id.seekbar)).setProgress(99);
            OverlaySetup.tap(property.findViewById(R.id.btn_plus));
            OverlaySetup.tap(property.findViewById(R.id.tv_ok));
            ShadowLooper.idleMainLooper();
            Point joystick = view.findMouseConfig("JOYSTICK").origin;
            Point h = view.findMouseConfig("H").origin;
            // the radius the editor shows for it: half its icon, the least its window offers
            int radius = view.keyViews.get("JOYSTICK").getViewWidth() / 2;
            OverlaySetup.tap(view.findViewById(R.id.ll_function_apply));

            // Applied: the region lies round JOYSTICK by that radius, A is a mapped button of
            // range 100, H's two keys (16, 17) are hub touch slots.
            waitFor(() -> new Rect(joystick.x - radius, joystick.y - radius, joystick.x + radius, joystick.y + radius)
                    .equals(server.getJoyStickRegion()) && InputHub.getInstance().slots.size() == 2);
            RemoteBase.ButtonEntry buttonA = server.buttonEntries.get(0);
            assertEquals(3, buttonA.index);
            assertEquals(100, buttonA.value);
            int base = pad.id * 156;

            // JOY STICK (1) pushed right of the region's centre: the joystick takes the pad's slot.
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(0, 1, joystick.x + radius, joystick.y));
            waitFor(() -> server.weaponDetector.activeSlot == pad.id);
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(2, 1, joystick.x + radius, joystick.y));
            // A position frame of key 11 gives the joystick's right key its point.
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(5, 11, 64, 61));
            waitFor(() -> server.keyPoints.get(base + 11) != null && server.keyPoints.get(base + 11).x == 64f);
            assertEquals(-1, server.slots[base + 1].pointerId);

            // Key A down at (200, 300), dragged 50 px up-right, released: it lets go where the
            // arena mapper's radius for that angle puts it (the vision region the app sends is the screen).
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(0, 3, 200, 300));
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(1, 3, 230, 260));
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(2, 3, 230, 260));
            double angle = Math.atan2(40, 30);
            float step = new RadiusMapper().scaleRadius((float) Math.toDegrees(angle), 50f, 1f, server.lockVision.getHeight());
            waitFor(() -> server.slots[base + 3].state == 1 && server.slots[base + 3].point.x > 200f);
            assertEquals(200 + Math.cos(angle) * step, server.slots[base + 3].point.x, 0.01);
            assertEquals(300 - Math.sin(angle) * step, server.slots[base + 3].point.y, 0.01);
            assertTrue(Math.abs(step - 50f) > 1f);

            // The one tap makes 2 APM, which the app hears.
            waitFor(() -> OverlaySetup.broadcasts().stream().anyMatch(i -> "com.ixvivel.input.api.action.APM_CHANGED".equals(i.getAction())
                    && i.getLongExtra(EXTRA + "DATA", 0) == 2));

            // A finger on H, read from the grabbed devices, takes both of H's hub touch slots.
            EventHub.feedEvent(0, 7, MotionEvent.ACTION_DOWN, h.x, h.y);
            waitFor(() -> InputHub.getInstance().slots.stream().allMatch(slot -> slot.pointerId == 7));
            EventHub.feedEvent(0, 7, MotionEvent.ACTION_UP, h.x, h.y);
            waitFor(() -> InputHub.getInstance().slots.stream().allMatch(slot -> slot.pointerId == -1));

            // TOGGLE MOUSE (11) on, idle 50 ms: the mouse's touch (MOUSE, 56) is lifted once it stays still.
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), new byte[]{6, 5, 11, 1, 5});
            standIn.notifyApp(gatt, shadowOf(gatt).getGattCallback(), key(0, 56, 300, 100));
            waitFor(() -> server.slots[base + 56].state == 0);
            // 100 ms pass on the clock the server reads
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            waitFor(() -> server.slots[base + 56].state == 1 && server.slots[base + 56].point.x == 300f);
            EventHub.stopReading();
        }
    }

    /**
     * On the device tab: the add button, the model's row, Bluetooth; once the system holds the
     * device's bond, its row's connect links it in the input server, whose GATT meets the stand-in.
     */
    private static Device.DeviceEntry connectFromTab(DeviceSettingsFragment tab, int model, String address, DeviceStandIn standIn)
            throws Exception {
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_add_device));
        RecyclerView models = tab.deviceListHolder.view;
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(models, model));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        int row = tab.deviceSelector.items.size() - 1;
        Device.DeviceEntry entry = tab.deviceSelector.items.get(row);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getRemoteDevice(address)).setName(entry.name);
        shadowOf(adapter).setEnabled(true);
        java.util.Set<BluetoothDevice> bonds = new HashSet<>(adapter.getBondedDevices());
        bonds.add(adapter.getRemoteDevice(address));
        shadowOf(adapter).setBondedDevices(bonds);
        tab.reloadDevices();
        RecyclerView rows = tab.rootView.findViewById(R.id.devtab_device_list);
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(rows, row).findViewById(R.id.devtab_row_action));
        ApiServer server = InputHub.getInstance().server;
        waitFor(() -> server.findDevice(entry.id) instanceof WriteScheduler && ((WriteScheduler) server.findDevice(entry.id)).gatt != null);
        BluetoothGatt gatt = ((WriteScheduler) server.findDevice(entry.id)).gatt;
        shadowOf(gatt).addDiscoverableService(standIn.service);
        shadowOf(gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
        shadowOf(gatt).setGattCallback(com.ixvivel.game.device.DeviceScreensSetup.binderThread(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(address);
        waitFor(() -> Device.getInstance().isStateConnected(entry.id));
        return entry;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(condition);
    }
}
