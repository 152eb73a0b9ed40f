package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C2: the editor opens from its opener, places and deletes keys, saves as a new config, closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrentConfigViewTest {
    private static final String GAME = "com.example.game";
    private OverlayManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        DbManager.instance = new DbManager(app);
        DbManager.getInstance().insertGame(GAME);
        GameConfig.getInstance().currentName = GAME;
        OverlayManager.instance = null;
        manager = OverlayManager.getInstance();
        manager.context = app;
        manager.start();
    }

    @Test
    public void keyPlacedInEditorIsSavedAsNewConfig() {
        manager.showPanel(false, -1, -1, -1, -1);
        CurrentConfigView view = manager.currentConfigView;
        assertTrue(manager.isViewAdded(view));

        view.addKey("A", 200, 300);
        view.addKey("B", 400, 300);
        view.removeKey("B");
        assertEquals(1, view.bindings.size());
        assertEquals("A", view.bindings.get(0).title);
        assertTrue(view.keyViews.containsKey("A"));
        assertFalse(view.keyViews.containsKey("B"));

        manager.showSaveDialog(view.bindings, false, false, null);
        SaveConfigView dialog = manager.saveConfigView;
        dialog.titleEdit.setText("mine");
        new SaveClickListener(dialog).onClick(null);
        assertNull(manager.saveConfigView);

        DbManager db = DbManager.getInstance();
        String device = DeviceState.getInstance().getConfigId();
        assertTrue(db.configExists(GAME, device, "mine"));
        int configId = db.resolveConfigId(device, DeviceState.getInstance().getDeviceName(), GAME);
        assertEquals(1, db.getKeyInfos(configId).size());
        MouseConfig saved = db.getKeyInfos(configId).get(0);
        assertEquals("A", saved.title);
        assertEquals(new Point(200, 300), saved.origin);

        manager.hideOverlay(true);
        assertNull(manager.currentConfigView);
        assertTrue(manager.isViewAdded(manager.logoView));
    }
}
