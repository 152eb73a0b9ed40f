package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import app.detect.WeaponFrames;

import app.weapon.InputHub;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.EventHub;
import com.ixvivel.input.api.WeaponConfig;

import input.protocol.DetectorCommand;

import input.protocol.DeviceInfoMessage;
import input.protocol.GrabMessage;
import input.protocol.KeyedFlagPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        org.robolectric.shadows.ShadowServiceManager.addBinderService("package", android.content.pm.IPackageManager.class,
                (android.content.pm.IPackageManager) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{android.content.pm.IPackageManager.class}, (proxy, method, args) ->
                                method.getName().equals("getApplicationInfo") ? new android.content.pm.ApplicationInfo() : null));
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
        EventHub.stopReading();
        channel.close();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
