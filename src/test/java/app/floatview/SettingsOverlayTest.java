package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.miracletek.game.R;
import com.suke.widget.SwitchButton;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.settings.AllowBondClickListener;
import app.settings.BaseOverlay;

/** C14 and C8: a menu toggle writes its setting; the detection-settings dialog saves what it edits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsOverlayTest {
    private static final String GAME = "com.sofunny.Sausage";
    private Application app;
    private GameSettings settings;
    private OverlayManager manager;

    @Before
    public void setUp() {
        manager = OverlaySetup.init(GAME);
        app = RuntimeEnvironment.getApplication();
        settings = GameSettings.getInstance();
        manager.start();
        OverlaySetup.tapLogo(manager);
    }

    @Test
    public void allowBondToggleTurnsTheSettingOff() {
        // Job C14: a menu toggle writes its setting
        BaseOverlay menu = manager.settingsView;
        settings.preferences.edit().putBoolean("allow_bond", true).commit();
        TextView row = new TextView(app);
        new AllowBondClickListener(menu, settings, row, app.getResources()).onClick(row);
        assertFalse(settings.isAllowBond());
    }

    @Test
    public void detectionSettingsOpenWithNoDeviceConnected() throws Exception {
        // Job C8: with no device yet, the menu's entry opens the dialog for the default model
        OverlaySetup.loadModels();
        for (BaseOverlay.Entry entry : manager.settingsView.adapter.entries) {
            if (entry.label == R.string.fv_menu_detect_settings) entry.action.onClick(null);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detectionSettingsSaveWritesWhatTheDialogEdits() throws Exception {
        // Job C8: open the dialog, switch "fixed" on and the mini-info panel off, save
        // a connected device, made current by the logo's tap
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        manager.showSettings(false, false);
        OverlaySetup.tapLogo(manager);
        GameSettings.setMouseUpNoMoveTime(750, GAME);
        assertTrue(GameSettings.hasFeatureFlag(512, GAME));
        assertFalse(GameSettings.hasFeatureFlag(32, GAME));
        DetectSettingsClickListener detect = new DetectSettingsClickListener(manager.settingsView, GAME, 0);
        detect.onClick(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // a tap on a switch: toggle without animation
        ((SwitchButton) dialog.findViewById(R.id.mini_info_fixed)).toggle(false);
        ((SwitchButton) dialog.findViewById(R.id.checkbox_show_mini_info)).toggle(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(GameSettings.hasFeatureFlag(512, GAME));
        assertTrue(GameSettings.hasFeatureFlag(32, GAME));
        assertTrue(GameSettings.hasFeatureFlag(2, GAME));
        assertEquals(750, GameSettings.getMouseUpNoMoveTime(GAME));
        // the weapon values are saved only while a game profile is loaded
        assertEquals(0, DbManager.getInstance().weaponDetectorFactor(GAME));
        // the game's weapons resource, which the next logo tap loads
        com.ixvivel.input.api.WeaponConfig weapons = new com.ixvivel.input.api.WeaponConfig();
        weapons.weapons = new com.ixvivel.input.api.WeaponConfig.WeaponInfo[0];
        OverlaySetup.installWeapons(GAME, weapons);
        manager.showSettings(false, false);
        OverlaySetup.tapLogo(manager);
        com.ixvivel.game.device.WeaponDetectorClient client = com.ixvivel.game.device.WeaponDetectorClient.getInstance();
        new SaveSettingsClickListener(detect, client, manager).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(detect.sensitivity, DbManager.getInstance().weaponDetectorFactor(GAME));
    }
}
