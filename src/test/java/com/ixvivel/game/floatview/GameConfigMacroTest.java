package com.ixvivel.game.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.floatview.ShapeItem;

/** C4: a macro made in the app is saved, listed, exported as text, parsed back and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameConfigMacroTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppStorage.getInstance().rootDir = folder.newFolder("root");
        GameConfig.instance = null;
    }

    @Test
    public void macroRoundTripThroughTheStore() {
        GameConfig gc = GameConfig.getInstance();
        MouseConfig key = new MouseConfig();
        key.title = "A";
        key.origin = new Point(120, 340);
        for (int i = 0; i < 3; i++) {
            ShapeItem step = new ShapeItem();
            step.origin = new Point(10 * i, 20 * i);
            step.width = 50 + i;
            key.addItem(step);
        }

        String[] result = new String[1];
        assertTrue(gc.addMacro(RuntimeEnvironment.getApplication(), "game.pkg", key, "Ahri-combo", "me", "desc",
                "", "<A>{1,2,0,3,4}", false, false, false, false, false, (r, ok) -> result[0] = ok + ":" + r));
        assertEquals("true:Ahri-combo", result[0]);

        // Never fetched: the downloaded list is "not loaded yet", so the panel fetches first.
        assertNull(gc.getMacros("game.pkg", true, true));
        GameConfig.Macro[] macros = gc.getMacros("game.pkg", true, false);
        assertEquals(1, macros.length);
        GameConfig.Macro macro = macros[0];
        assertEquals("<A>{1,2,0,3,4}", macro.anchored);
        assertFalse(macro.downloaded);

        MouseConfig parsed = GameConfig.parseEntryFromText(macro.data, macro.style);
        assertEquals("A", parsed.title);
        assertEquals(3, parsed.getItemCount());
        assertEquals(52, parsed.items.get(2).width);
        assertEquals(new Point(20, 40), parsed.items.get(2).origin);

        gc.setFavorite(macro, true);
        assertTrue(gc.getMacros("game.pkg", true, false)[0].favorite);

        assertTrue(gc.deleteMacro("game.pkg", gc.getMacros("game.pkg", true, false)[0].id));
        assertEquals(0, gc.getMacros("game.pkg", true, false).length);
        assertNull(GameConfig.parseEntryFromText("not json", 1));
    }
}
