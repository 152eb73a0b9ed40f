package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.detect.BagDetector;
import app.detect.GameInputManager;
import app.detect.WeaponFrames;

import com.ixvivel.game.device.DeviceInfo;
import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** C8: the menu's detection-settings dialog saves what it edits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsOverlayTest {
    private static final String GAME = "com.sofunny.Sausage";
    private OverlayManager manager;

    @Before
    public void setUp() {
        manager = OverlaySetup.init(GAME);
        manager.start();
        OverlaySetup.tapLogo(manager);
    }

    @Test
    public void detectionSettingsOpenWithNoDeviceConnected() throws Exception {
        // Job C8: with no device yet, the menu's entry opens the dialog for the default model;
        // each row and switch names its setting: no shown text is a placeholder word, a slider
        // row's label reads its setting and each switch has its word just before it
        OverlaySetup.loadModels();
        OverlaySetup.tapMenu(manager, R.string.fv_menu_detect_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(manager.context.getString(R.string.device_settings_detect_rate),
                ((TextView) dialog.findViewById(R.id.detect_rate_seekbar).findViewById(R.id.label)).getText().toString());
        assertEquals(manager.context.getString(R.string.device_settings_weapon_sensitivity),
                ((TextView) dialog.findViewById(R.id.sensitivity_seekbar).findViewById(R.id.label)).getText().toString());
        assertNamed(dialog.findViewById(R.id.detect_rate_seekbar).getRootView());
        // each mini-info box and crosshair style shown reads what it shows, the colour swatches have their word
        java.util.List<String> read = new java.util.ArrayList<>();
        for (int id : new int[] {R.id.mini_info_weapon_name, R.id.mini_info_intensity, R.id.mini_info_battery_temp, R.id.mini_info_detector_status,
                R.id.mini_info_auto_click_status, R.id.mini_info_bag_region_mode2, R.id.crosshairs_style_circle, R.id.crosshairs_style_line,
                R.id.crosshairs_style_arc}) {
            if (dialog.findViewById(id).isShown()) read.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        View colors = before(dialog.findViewById(R.id.ll_crosshairs_color));
        read.add(colors instanceof TextView ? ((TextView) colors).getText().toString() : String.valueOf(colors));
        java.util.List<String> words = new java.util.ArrayList<>();
        for (int word : new int[] {R.string.device_settings_mini_info_weapon_name, R.string.device_settings_mini_info_intensity,
                R.string.device_settings_mini_info_battery_temp, R.string.device_settings_mini_info_detector_status,
                R.string.device_settings_mini_info_auto_click_status, R.string.device_settings_mini_info_bag_region_mode2,
                R.string.device_settings_crosshairs_style_circle, R.string.device_settings_crosshairs_style_line,
                R.string.device_settings_crosshairs_style_arc, R.string.device_settings_crosshairs_color}) {
            words.add(manager.context.getString(word));
        }
        assertEquals(words, read);
        assertEquals(manager.context.getString(R.string.device_settings_show_crosshairs),
                ((TextView) before(dialog.findViewById(R.id.checkbox_show_crosshairs))).getText().toString());
        // the game sensitivity section shows only for its games; the user's own values only in its user mode
        assertFalse(dialog.findViewById(R.id.game_sensitivity_global).isShown());
        // with no device connected the auto mouse resolution block hides with its six CPI rows; without the
        // game's weapons the vibration and weapon detection areas hide with their switches and sliders
        assertFalse(dialog.findViewById(R.id.seekbar_auto_mouse_resolution_1).isShown());
        assertFalse(dialog.findViewById(R.id.checkbox_weapon_vibrate).isShown());
        assertFalse(dialog.findViewById(R.id.checkbox_show_markers).isShown());
        // the crosshair's size row follows its switch: off it takes no tap; the switch tapped, it does
        View size = dialog.findViewById(R.id.crosshairs_size_seekbar).findViewById(R.id.plus);
        assertFalse(size.isEnabled());
        OverlaySetup.tap(dialog.findViewById(R.id.checkbox_show_crosshairs));
        assertTrue(OverlaySetup.tap(size));
        OverlaySetup.tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        OverlaySetup.tapMenu(manager, R.string.fv_menu_close);
        com.ixvivel.game.CurrentGameTest.topApp("com.tencent.ig");
        OverlaySetup.tapLogo(manager);
        OverlaySetup.tapMenu(manager, R.string.fv_menu_detect_settings);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(again.findViewById(R.id.seekbar_game_sensitivity_global_user_0).isShown());
        OverlaySetup.tap(again.findViewById(R.id.game_sensitivity_global_user));
        assertTrue(again.findViewById(R.id.seekbar_game_sensitivity_global_user_0).isShown());
    }

    /** No shown text under the view is a bare placeholder word, and each shown switch has a shown word just before it. */
    public static void assertNamed(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertNamed(((ViewGroup) view).getChildAt(i));
        } else if (view.isShown() && view instanceof TextView) {
            assertFalse(view + " reads a placeholder", java.util.Arrays.asList("Label", "Title", "Desc", "Hint", "Value", "Key", "Ratio")
                    .contains(((TextView) view).getText().toString().trim()));
        } else if (view.isShown() && view instanceof com.suke.widget.SwitchButton) {
            View word = before(view);
            assertTrue(view + " has no word", word instanceof TextView && word.isShown() && ((TextView) word).getText().length() > 0);
        }
    }

    /** The view just before this one in its parent, or null. */
    static View before(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int at = parent.indexOfChild(view);
        return at == 0 ? null : parent.getChildAt(at - 1);
    }

    @Test
    public void detectionSettingsSaveWritesWhatTheDialogEdits() throws Exception {
        // Job C8: open the dialog, switch "fixed" on and the mini-info panel off, save
        // a connected Mouse (the mouse-up rows show only with one), made current by the logo's tap
        OverlaySetup.connect("Mouse", "00:11:22:33:44:01");
        OverlaySetup.tapMenu(manager, R.string.fv_menu_close);
        OverlaySetup.tapLogo(manager);
        assertTrue(GameSettings.hasFeatureFlag(512, GAME));
        assertFalse(GameSettings.hasFeatureFlag(32, GAME));
        OverlaySetup.tapMenu(manager, R.string.fv_menu_detect_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // without the game's weapons Save writes none of the hand-move, mouse-up and auto CPI values: no row of them shows
        java.util.List<String> dropped = new java.util.ArrayList<>();
        for (int id : new int[] {R.id.hand_move_factor_seekbar, R.id.checkbox_mouse_up_when_no_move, R.id.mouse_up_no_move_time_seekbar,
                R.id.checkbox_auto_mouse_resolution, R.id.seekbar_auto_mouse_resolution_1, R.id.seekbar_auto_mouse_resolution_8}) {
            if (dialog.findViewById(id).isShown()) dropped.add(manager.context.getResources().getResourceEntryName(id));
        }
        assertEquals("[]", dropped.toString());
        OverlaySetup.tap(dialog.findViewById(R.id.mini_info_fixed));
        OverlaySetup.tap(dialog.findViewById(R.id.checkbox_show_mini_info));
        OverlaySetup.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();

        assertFalse(GameSettings.hasFeatureFlag(512, GAME));
        assertTrue(GameSettings.hasFeatureFlag(32, GAME));
        assertTrue(GameSettings.hasFeatureFlag(2, GAME));
        // the weapon values are saved only while a game profile is loaded
        assertEquals(0, DbManager.getInstance().weaponDetectorFactor(GAME));
        // the game's weapons resource, which the next logo tap loads
        com.ixvivel.input.api.WeaponConfig weapons = new com.ixvivel.input.api.WeaponConfig();
        weapons.weapons = new com.ixvivel.input.api.WeaponConfig.WeaponInfo[0];
        OverlaySetup.installWeapons(GAME, weapons);
        OverlaySetup.tapMenu(manager, R.string.fv_menu_close);
        OverlaySetup.tapLogo(manager);
        OverlaySetup.tapMenu(manager, R.string.fv_menu_detect_settings);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int sensitivity = 800 + ((android.widget.SeekBar) dialog.findViewById(R.id.sensitivity_seekbar).findViewById(R.id.seekbar)).getProgress();
        // the mouse-up time 5 ms longer; the detect rate at its least, 1.0 a second: its - tapped
        // until the slider is at its start
        for (int taps = 0; taps < 5; taps++) {
            OverlaySetup.tap(dialog.findViewById(R.id.mouse_up_no_move_time_seekbar).findViewById(R.id.plus));
        }
        android.widget.SeekBar rate = dialog.findViewById(R.id.detect_rate_seekbar).findViewById(R.id.seekbar);
        for (int taps = rate.getProgress(); taps > 0; taps--) {
            OverlaySetup.tap(dialog.findViewById(R.id.detect_rate_seekbar).findViewById(R.id.minus));
        }
        OverlaySetup.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(sensitivity, DbManager.getInstance().weaponDetectorFactor(GAME));
        assertEquals(505, GameSettings.getMouseUpNoMoveTime(GAME));
        // the in-app detector takes a captured frame a second after the one before it
        DeviceInfo.commandExecutor.submit(() -> null).get();
        BagDetector detector = GameInputManager.getInstance().detector;
        long first = System.currentTimeMillis();
        for (int frame = 0; frame < 2; frame++) {
            detector.imageQueue.put(new WeaponFrames.Frame(WeaponFrames.frame(0, -1), WeaponFrames.WIDTH, WeaponFrames.HEIGHT));
            OverlaySetup.await(detector.imageQueue::isEmpty);
        }
        assertTrue(System.currentTimeMillis() - first >= 1000);
    }
}
