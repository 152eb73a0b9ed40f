package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** C6 (intensities) and C7 (weapon config and weapon list) of WeaponDetectorClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeaponDetectorClientTest {
    private static final String PKG = "com.example.game";
    private WeaponDetectorClient client;
    private Process web;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        AppStorage.getInstance().init(app);
        DeviceInfo.getInstance().context = app;
        client = WeaponDetectorClient.getInstance();
        client.context = app;
        client.initialize();
        WeaponConfig defaults = new WeaponConfig();
        defaults.weapons = new WeaponConfig.WeaponInfo[]{weapon(1, 50), weapon(2, 60)};
        WeaponDetectorClient.writeText(new File(client.getWeaponDir(), "weapons/" + PKG + "/config.json"),
                WeaponDetectorClient.gson.toJson(defaults));
        new File(client.getWeaponDir(), PKG + ".json").delete();
        client.loadConfig(PKG, true, false);
    }

    @After
    public void tearDown() {
        if (web != null) {
            web.destroy();
        }
    }

    private static WeaponConfig.WeaponInfo weapon(int id, int intensity) {
        WeaponConfig.WeaponInfo w = new WeaponConfig.WeaponInfo();
        w.id = id;
        w.name = "w" + id;
        w.assistIntensity = intensity;
        return w;
    }

    @Test
    public void weaponConfigIsSavedAndReadBack() {
        client.findWeaponInfo(1).assistIntensity = 77;
        WeaponConfig.WeaponInfo added = client.addWeapon();
        added.removable = true;
        assertTrue(client.saveConfig());

        client.weaponConfig = null;
        client.loadConfig(PKG, true, false);
        assertEquals(77, client.findWeaponInfo(1).assistIntensity);
        assertNotNull(client.findWeaponInfo(added.id));

        client.deleteWeapon(added.id);
        assertNull(client.findWeaponInfo(added.id));
        assertEquals(2, client.getWeaponInfos().length);
    }

    @Test
    public void intensityIsStoredAppliedUploadedAndFetchedBack() throws Exception {
        // Export to the local store, list it and apply it at half strength to a reset config.
        assertTrue(client.exportConfig(null, PKG, "mine", "me", "desc", "", 0L, false, false, false, false,
                true, true, true, null, null));
        WeaponDetectorClient.Intensity[] stored = client.loadIntensities(PKG, false, false);
        assertEquals(1, stored.length);
        client.findWeaponInfo(2).assistIntensity = 0;
        assertTrue(client.applyIntensity(stored[0].data, null, true, false, false, 0.5f, false, "", 0L));
        assertEquals(30, client.findWeaponInfo(2).assistIntensity);

        // Upload to the web stand-in, then fetch the game's shared list back by its code.
        startWebStandIn();
        AtomicReference<String> code = new AtomicReference<>();
        assertTrue(client.exportConfig(null, PKG, "shared", "me", "desc", "", 0L, true, true, false, false,
                true, true, true, null, (result, ok) -> code.set(ok ? result : "")));
        for (int i = 0; i < 100 && code.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(code.get() != null && !code.get().isEmpty());

        AtomicReference<Boolean> fetched = new AtomicReference<>();
        client.download(PKG, (result, ok) -> fetched.set(ok));
        for (int i = 0; i < 100 && fetched.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(fetched.get());
        boolean found = false;
        for (WeaponDetectorClient.Intensity i : client.getDetectedList(PKG)) {
            found |= code.get().equals(i.key) && "shared".equals(i.name);
        }
        assertTrue(found);
    }

    /** Starts stubs/web (the app's web service stand-in) on a free port and points the app at it. */
    private void startWebStandIn() throws Exception {
        File root = new File(System.getProperty("basedir", "/work/main"));
        web = new ProcessBuilder("java", new File(root, "stubs/web/src/WebStub.java").getPath(), "0",
                new File(root, "stubs/web/data").getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(web.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("WebStub serving ")) {
            // skip start-up lines
        }
        assertNotNull(line);
        String base = line.substring("WebStub serving ".length(), line.indexOf('/', "WebStub serving http://".length()));
        System.setProperty(GameSettings.BASE_URL_PROPERTY, base);
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // drain the stand-in's log
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
