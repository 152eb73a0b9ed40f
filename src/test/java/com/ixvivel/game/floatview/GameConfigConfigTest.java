package com.ixvivel.game.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.google.gson.Gson;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** C5: a key config is exported, imported from its share form, listed, refreshed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameConfigConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppStorage.getInstance().rootDir = folder.newFolder("root");
        GameConfig.instance = null;
    }

    @Test
    public void exportedConfigImportsToTheSameKeys() {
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

        // A fetched list replaces the downloaded configs and sorts after the local one.
        assertTrue(gc.storeDownloaded("game.pkg", "c", "[{\"name\":\"aaa\",\"deviceName\":\"PadX\",\"downloaded\":3,\"keys\":[]}]"));
        listed = gc.getConfigs("game.pkg", "PadX", true);
        assertEquals("cfg1", listed[0].name);
        assertTrue(listed[1].downloaded);
        assertEquals(1, gc.getConfigs("game.pkg", "PadX", false).length);
        assertFalse(gc.storeDownloaded("game.pkg", "c", "failed"));

        assertTrue(gc.deleteConfig("game.pkg", listed[0]));
        assertEquals(1, gc.getConfigs("game.pkg", "PadX", true).length);
        assertNull(GameConfig.parseConfig("{}"));
    }

    @Test
    public void refusedUploadReportsFailureAndFreesTheSlot() {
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
}
