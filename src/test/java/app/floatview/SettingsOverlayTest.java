package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.AllowBondClickListener;
import app.settings.BaseOverlay;

/** C14 and C8: a menu toggle writes its setting; the detection-settings dialog saves what it edits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsOverlayTest {
    private static final String GAME = "com.example.game";
    private Application app;
    private GameSettings settings;
    private OverlayManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        DbManager.instance = new DbManager(app);
        DbManager.getInstance().insertGame(GAME);
        GameConfig.getInstance().currentName = GAME;
        OverlayManager.instance = null;
        manager = OverlayManager.getInstance();
        manager.context = app;
        manager.start();
        manager.showMainMenu();
    }

    @Test
    public void allowBondToggleTurnsTheSettingOff() {
        BaseOverlay menu = manager.settingsView;
        settings.preferences.edit().putBoolean("allow_bond", true).commit();
        TextView row = new TextView(app);
        new AllowBondClickListener(menu, settings, row, app.getResources()).onClick(row);
        assertFalse(settings.isAllowBond());
    }

    @Test
    public void detectionSettingsSaveWritesTheGameRow() {
        DetectSettingsClickListener dialog = new DetectSettingsClickListener(manager.settingsView, GAME, 0);
        dialog.targetPackage = GAME;
        dialog.mouseUpNoMoveTime = 750;
        dialog.mouseResolutions = new int[]{800, 800, 800, 800, 800, 800};
        dialog.gameSensitivityUser = GameSettings.getDefaultSensitivityLevels();
        dialog.showFps = false;
        dialog.showCpuTemp = true;
        new SaveSettingsClickListener(dialog, WeaponDetectorClient.getInstance(), manager).onClick(null, 0);

        assertEquals(750, GameSettings.getMouseUpNoMoveTime(GAME));
        assertFalse(GameSettings.hasFeatureFlag(64, GAME));
        assertTrue(GameSettings.hasFeatureFlag(1, GAME));
    }
}
