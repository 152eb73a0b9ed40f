package com.ixvivel.game.floatview;

import com.ixvivel.game.WebStandIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.google.gson.Gson;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import input.protocol.KeyedFlagPayload;
import input.protocol.Packet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * C5: a key config is exported, imported from its share form, listed, uploaded to and fetched from
 * the web stand-in, deleted, and applied to a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameConfigConfigTest extends WebStandIn.UpFromStart {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppStorage.getInstance().rootDir = folder.newFolder("root");
        GameConfig.instance = null;
        DeviceInfo.getInstance().context = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    @Test
    public void exportedConfigImportsToTheSameKeys() throws Exception {
        // Job C5: save, list, export, parse back, upload to and fetch from the web stand-in, delete.
        GameConfig gc = GameConfig.getInstance();
        ArrayList<MouseConfig> keys = new ArrayList<>();
        for (String title : new String[]{"A", "JOYSTICK"}) {
            MouseConfig key = new MouseConfig();
            key.title = title;
            key.origin = new Point(title.length() * 100, 200);
            keys.add(key);
        }
        String json = GameConfig.exportJson(null, "game.pkg", keys, "cfg1", "me", "d", "", "PadX", false, false);

        // The share link carries a JSON array of configs; MainActivity keeps the object as data.
        GameConfig.Config config = new Gson().fromJson("[" + json + "]", GameConfig.Config[].class)[0];
        config.data = json;
        assertTrue(gc.saveConfig(config.packageName, config));

        GameConfig.Config[] listed = gc.getConfigs("game.pkg", "PadX", true);
        assertEquals(1, listed.length);
        assertEquals(0, gc.getConfigs("game.pkg", "OtherPad", true).length);
        ArrayList<MouseConfig> parsed = GameConfig.parseConfig(listed[0].data);
        assertEquals(2, parsed.size());
        assertEquals("JOYSTICK", parsed.get(1).title);
        assertEquals(new Point(800, 200), parsed.get(1).origin);

        // Uploaded to the web stand-in and fetched back: the shared list becomes the downloaded
        // configs, sorted after the local one.
        AtomicReference<String> code = new AtomicReference<>();
        assertTrue(gc.addConfig(RuntimeEnvironment.getApplication(), "game.pkg", keys, "shared", "me", "d", "", "PadX",
                true, true, false, false, false, true, (r, ok) -> code.set(ok ? r : "")));
        waitFor(() -> code.get() != null);
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        gc.fetchMacros(RuntimeEnvironment.getApplication(), "game.pkg", (r, ok) -> fetched.set(ok));
        waitFor(() -> fetched.get() != null);
        assertTrue(fetched.get());
        listed = gc.getConfigs("game.pkg", "PadX", true);
        assertEquals("cfg1", listed[0].name);
        assertEquals("shared", listed[1].name);
        assertTrue(listed[1].downloaded);
        assertEquals(new Point(800, 200), GameConfig.parseConfig(listed[1].data).get(1).origin);
        assertEquals(1, gc.getConfigs("game.pkg", "PadX", false).length);
        assertFalse(gc.storeDownloaded("game.pkg", "c", "failed"));

        assertTrue(gc.deleteConfig("game.pkg", listed[0]));
        assertEquals(1, gc.getConfigs("game.pkg", "PadX", true).length);
        assertNull(GameConfig.parseConfig("{}"));
    }

    @Test
    public void refusedUploadReportsFailureAndFreesTheSlot() {
        // Job C5: a refused upload is reported and frees the upload slot.
        GameConfig gc = GameConfig.getInstance();
        String[] result = new String[1];
        gc.configBusy = true;
        gc.configCallback = (r, ok) -> result[0] = ok + ":" + r;
        new GameConfig.ConfigTask(gc).onPostExecute("failed");
        assertEquals("false:failed", result[0]);
        assertFalse(gc.configBusy);

        gc.configBusy = true;
        gc.configCallback = (r, ok) -> result[0] = ok + ":" + r;
        new GameConfig.ConfigTask(gc).onPostExecute("K7Q2\n");
        assertEquals("true:K7Q2", result[0]);
    }

    @Test
    public void appliedConfigSendsItsKeysToTheInputServer() throws Exception {
        // Job C5: applying a config sends one mapping frame with its keys through DeviceInfo.
        Application app = RuntimeEnvironment.getApplication();
        Device device = Device.getInstance();
        device.context = app;
        device.configs = new Gson().fromJson(new InputStreamReader(app.getAssets().open("devices/config.json")),
                Device.DeviceConfig[].class);
        Device.DeviceEntry pad = device.allocateEntry(0, "GamePad");
        // The input server's end of the socket: it takes the frames and answers "no reply".
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        DeviceInfo info = DeviceInfo.getInstance();
        info.output = new DataOutputStream(server);
        info.input = new DataInputStream(new ByteArrayInputStream(new byte[64]));
        info.clientState = 2;

        ArrayList<MouseConfig> keys = new ArrayList<>();
        for (String title : new String[]{"B", "NOKEY"}) {
            MouseConfig key = new MouseConfig();
            key.title = title;
            key.origin = new Point(300, 500);
            keys.add(key);
        }
        long done = DeviceInfo.commandExecutor.getCompletedTaskCount();
        GameConfig.getInstance().applyConfigsToDevice(app, keys, pad.id);
        waitFor(() -> DeviceInfo.commandExecutor.getCompletedTaskCount() >= done + 2);
        DataInputStream frames = new DataInputStream(new ByteArrayInputStream(server.toByteArray()));
        byte[] mapping = null;
        while (frames.available() > 0) {
            byte[] packet = new byte[frames.readInt()];
            frames.readFully(packet);
            Packet decoded = Packet.fromBytes(packet);
            if (decoded instanceof KeyedFlagPayload && ((KeyedFlagPayload) decoded).payload[2] == 0x0C) {
                assertEquals(pad.id, ((KeyedFlagPayload) decoded).deviceId);
                mapping = ((KeyedFlagPayload) decoded).payload;
            }
        }
        // B is the pad's key 4 at (300, 500); the pad has no NOKEY, so that key is left out.
        assertArrayEquals(new byte[]{3, 11, 0x0C, 0, 1, 4, 44, 1, (byte) 244, 1, 0}, mapping);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
