package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.util.Pair;

import com.ixvivel.game.device.MouseConfig;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C13: a config is created, bound to a device, its keys saved and read back from gameconfig.db. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbManagerTest {
    private static final String GAME = "com.sofunny.Sausage";
    private DbManager db;

    @Before
    public void setUp() {
        // the input server reports the game on top: the app makes its row
        OverlaySetup.init(GAME);
        db = DbManager.getInstance();
    }

    @Test
    public void savedConfigIsBoundAndItsKeysReadBack() {
        int configId = (int) db.insertConfig("pad", GAME, "mine", 0, "", "");
        db.bindDevice(configId, "pad", "AA:BB", GAME);
        Pair<Integer, String> pair = db.resolveConfig("pad", "AA:BB", GAME);
        assertNotNull(pair);
        assertEquals(configId, pair.first.intValue());
        assertEquals("mine", pair.second);

        MouseConfig key = new MouseConfig();
        key.title = "A";
        key.origin = new Point(300, 400);
        MacroItem item = new MacroItem();
        item.key = GAME;
        item.index = configId;
        item.setPosition(key);
        db.saveKeyInfo(item);

        ArrayList<MouseConfig> keys = db.getKeyInfos(configId);
        assertEquals(1, keys.size());
        assertEquals("A", keys.get(0).title);
        assertEquals(new Point(300, 400), keys.get(0).origin);

        db.deleteConfigData(configId);
        assertTrue(db.getKeyInfos(configId).isEmpty());
    }

    @Test
    public void positionsWrittenByTheOverlaysAreReadBack() {
        assertEquals(new Point(80, 80), db.miniInfoPos(GAME));
        db.setCrosshairsX(12, GAME);
        db.customizedNameCache.clear();
        assertEquals(12, db.crosshairsX(GAME));
        assertFalse(db.configExists(GAME, "pad", "nothing"));
    }
}
