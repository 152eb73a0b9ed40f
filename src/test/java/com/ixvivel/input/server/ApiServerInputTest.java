package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import adbd.AdbDaemon;

import app.detect.WeaponFrames;
import app.floatview.DbManager;

import app.weapon.ArenaKeyMapper;
import app.weapon.InputHub;
import app.weapon.RadiusMapper;

import com.ixvivel.game.device.AdbManager;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.EventHub;
import com.ixvivel.input.api.WeaponConfig;

import input.protocol.DetectorCommand;

import input.protocol.DeviceInfoMessage;
import input.protocol.GrabMessage;
import input.protocol.JoystickRegionMessage;
import input.protocol.KeyedFlagPayload;
import input.protocol.TaggedRecord;
import input.protocol.TouchSlotMessage;
import input.protocol.WindowStateMessage;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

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
        // Job D4: from the server's start, a grab request grabs the devices (refused while none is
        // attached), and hub frames its event reader reads become touches on the virtual device.
        // the app's uid comes from the package service, which the host lacks
        com.ixvivel.game.device.Activation.packageService();
        PacketServer channel = ApiServer.start("com.miracletek.game", 0);
        ApiServer server = channel.server;
        assertTrue(InputHub.getInstance().server == server);

        EventHub.attached = false;
        assertFalse(((GrabMessage) server.handlePacket(new GrabMessage(true))).enabled);
        EventHub.attached = true;
        assertTrue(((GrabMessage) server.handlePacket(new GrabMessage(true))).enabled);
        assertTrue(EventHub.grabbed);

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

        // A touch slot of the device's key 5 (packet 42); a finger on it, read from the grabbed
        // devices, becomes that key of the virtual device.
        server.handlePacket(new TouchSlotMessage(0, 5, 200, 200, 0, new Point(400, 300)));
        InputHub.TouchSlot slot = InputHub.getInstance().slots.get(InputHub.getInstance().slots.size() - 1);
        EventHub.feedEvent(0, 7, MotionEvent.ACTION_DOWN, 420, 310);
        waitFor(() -> slot.pointerId == 7);
        EventHub.feedEvent(0, 7, MotionEvent.ACTION_UP, 420, 310);
        waitFor(() -> slot.pointerId == -1);
        EventHub.stopReading();
        channel.close();
    }

    /** A key frame of a device (InputMessages' axis frame): group 0 down, 1 move, 2 up, 5 position. */
    private static byte[] key(int group, int index, int x, int y) {
        return new byte[]{(byte) (group << 4 | 4), (byte) index, (byte) x, (byte) ((y >> 8 & 0xf) << 4 | (x >> 8 & 0xf)), (byte) y};
    }

    @Test
    public void arenaGameJoystickDragAndApm() throws Exception {
        // Job D4 in activated mode: adbd starts the server for the app, with the arena MOBA on top.
        // The JOY STICK key drives the joystick region, a mapped key's drag reaches the point the
        // game's mapper gives, a position frame is kept, the taps change the APM the app shows,
        // and the relative mouse's idle touch is lifted.
        com.ixvivel.game.device.Activation.packageService();
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("settings", 0);
        DeviceInfo client = DeviceInfo.getInstance();
        client.context = app;
        client.serverPort = com.ixvivel.game.device.Activation.freePort();
        app.registerReceiver(client.receiver, new IntentFilter("com.ixvivel.input.api.action.INPUT_SERVER_STARTED"));
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            AdbManager manager = new AdbManager(app);
            assertTrue(manager.pair(adbd.getPairingPort(), "482913"));
            manager.activate(adbd.getConnectPort(), client.serverPort).join(60000);
            waitFor(client::isConnected);
            ApiServer server = InputHub.getInstance().server;
            // the app's own settings at connect (its vision region) come first
            waitFor(() -> server.visionRegion != null);
            // the server's shell bridge reads the app on top
            server.setTopApp("com.tencent.tmgp.sgame");
            assertTrue(server.gameMapper instanceof ArenaKeyMapper);

            // The app's packets: the vision region (17), the joystick region (34), key A (3) of
            // device 0 as a mapped button (37, range 100 %), the relay device and a hub command.
            client.send(new WindowStateMessage(0, 0, 0, 0, 0, 0, new Rect(0, 0, 1000, 800), null, false, 0, false, 0, 0, 0, false));
            client.send(new JoystickRegionMessage(new Rect(100, 500, 300, 700)));
            client.send(new TaggedRecord(0, (byte) 3, 100, true, true, 0));
            client.send(new DeviceInfoMessage(0, "RELAY:pad", null, null, null, null, null, null, 0, false));
            client.send(new KeyedFlagPayload(0, "RELAY:pad", true, new byte[]{3, 4, 2, 1}));
            waitFor(() -> server.buttonEntries.size() == 1 && server.findDevice(0) != null && EventHub.listener != null
                    && server.lockVision.getHeight() == 800);

            // JOY STICK (1) pushed right of the region's centre: the joystick takes device 0's slot.
            EventHub.feed(0, key(0, 1, 290, 600));
            waitFor(() -> server.weaponDetector.activeSlot == 0);
            EventHub.feed(0, key(2, 1, 290, 600));
            // A position frame of key 11 gives the joystick's right key its point.
            EventHub.feed(0, key(5, 11, 640, 610));
            waitFor(() -> server.keyPoints.get(11) != null && server.keyPoints.get(11).x == 640f);
            assertEquals(-1, server.slots[1].pointerId);

            // Key A down at (500, 400), dragged 100 px up-right, released: it lets go where the
            // arena mapper's radius for that angle puts it.
            EventHub.feed(0, key(0, 3, 500, 400));
            EventHub.feed(0, key(1, 3, 560, 320));
            EventHub.feed(0, key(2, 3, 560, 320));
            double angle = Math.toRadians(Math.toDegrees(Math.atan2(80, 60)));
            float radius = new RadiusMapper().scaleRadius((float) Math.toDegrees(angle), 100f, 1f, 800);
            waitFor(() -> server.slots[3].state == 1 && server.slots[3].point.x > 500f);
            assertEquals(500 + Math.cos(angle) * radius, server.slots[3].point.x, 0.01);
            assertEquals(400 - Math.sin(angle) * radius, server.slots[3].point.y, 0.01);
            assertTrue(Math.abs(radius - 100f) > 1f);

            // The one tap makes 2 APM, which the app hears.
            waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.ixvivel.input.api.action.APM_CHANGED".equals(i.getAction())
                    && i.getLongExtra(EXTRA + "DATA", 0) == 2));

            // TOGGLE MOUSE (11) on, idle 50 ms: the mouse's touch (MOUSE, 56) is lifted once it stays still.
            EventHub.feed(0, new byte[]{6, 5, 11, 1, 5});
            EventHub.feed(0, key(0, 56, 700, 300));
            waitFor(() -> server.slots[56].state == 0);
            // 100 ms pass on the clock the server reads
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            waitFor(() -> server.slots[56].state == 1 && server.slots[56].point.x == 700f);
            EventHub.stopReading();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(condition);
    }
}
