package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.graphics.Rect;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.detect.GameInputManager;
import app.detect.WeaponFrames;
import app.detect.WriteScheduler;
import standin.DeviceStandIn;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.input.api.WeaponConfig;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.input.server.PacketServer;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.miracletek.game.R;

import com.ixvivel.game.floatview.GameConfig;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/** C1 and C14: the logo ball shows, drags, saves its x per game, and a tap opens the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayManagerTest {
    private static final String GAME = "com.sofunny.Sausage";
    private OverlayManager manager;

    @Before
    public void setUp() {
        manager = OverlaySetup.init(GAME);
    }

    private void touch(int action, float x, float y) {
        touch(manager.logoView, action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        OverlaySetup.touch(view, action, x, y);
    }

    /** A drag of the window from its centre. */
    private static void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The shown boxes of the form (as CurrentConfigViewTest.wordsBesideBoxes finds them) each read, in their row, these words in turn. */
    private void assertBoxWords(View form, int... words) {
        java.util.List<String> expected = new java.util.ArrayList<>(), read = new java.util.ArrayList<>();
        for (int word : words) expected.add(manager.context.getString(word));
        for (String box : CurrentConfigViewTest.wordsBesideBoxes(form)) read.add(box.substring(box.indexOf(": ") + 2));
        assertEquals(expected, read);
    }

    /** The app's words with these ids. */
    private java.util.List<String> words(int... ids) {
        java.util.List<String> words = new java.util.ArrayList<>();
        for (int id : ids) words.add(manager.context.getString(id));
        return words;
    }

    /** The texts of the window's shown views with these ids. */
    private static java.util.List<String> shownTexts(View window, int... ids) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int id : ids) texts.add(OverlaySetup.shownText((TextView) window.findViewById(id)));
        return texts;
    }

    /** A tap on the shown main menu's row with this label. */
    private void menu(int label) {
        OverlaySetup.tapMenu(manager, label);
    }

    /** A device of this model connected through the device stand-in, made current by a logo tap. */
    private com.ixvivel.game.util.Device.DeviceEntry connect(String model, String address) throws Exception {
        com.ixvivel.game.util.Device.DeviceEntry entry = OverlaySetup.connect(model, address);
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_close);
        return entry;
    }

    @Test
    public void logoDragMovesWindowAndSavesPositionForTheGame() {
        // Job C1: drag the logo, position saved per game
        manager.start();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.logoView.isAttachedToWindow());
        int startX = manager.logoParams.x;

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 130, 10);
        touch(MotionEvent.ACTION_UP, 130, 10);
        int x = manager.logoParams.x;
        assertEquals(startX + 120, x);

        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        DbManager db = DbManager.getInstance();
        db.logoPosXCache.clear();
        assertEquals(x, db.logoPosX(GAME));
        assertFalse(manager.isViewAdded(manager.settingsView));
    }

    @Test
    public void tapOpensMainMenuAndCloseRemovesIt() throws Exception {
        // Job C1/C14: a tap on the logo opens the main menu; C6: its intensity applies reach the detector
        manager.start();
        // before the game's weapons are there, the weapon intensity panel's title (which opens the weapon list) names the panel
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_weapon_intensity);
        assertEquals(manager.context.getString(R.string.fv_menu_weapon_intensity), OverlaySetup.shownText(manager.intensityPanel.titleView));
        OverlaySetup.tap(manager.intensityPanel.findViewById(R.id.devtab_panel_close));
        // the game's weapons resource, which the tap loads
        WeaponConfig weapons = new WeaponConfig();
        WeaponConfig.WeaponInfo weapon = new WeaponConfig.WeaponInfo();
        weapon.id = 1;
        weapon.name = "M4";
        weapon.assistIntensity = 40;
        WeaponConfig.WeaponInfo second = new WeaponConfig.WeaponInfo();
        second.id = 2;
        second.name = "AKM";
        weapons.weapons = new WeaponConfig.WeaponInfo[]{weapon, second};
        OverlaySetup.installWeapons(GAME, weapons);
        // a device connected on the device tab, through the in-app engine (whose detector packet 15 sets)
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        OverlaySetup.tapLogo(manager);
        assertNotNull(manager.settingsView);
        assertTrue(manager.isViewAdded(manager.settingsView));

        // the menu's intensity export stores the intensity locally: the import list shows it
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        menu(R.string.fv_menu_intensity_export);
        // its form names itself, and no shown text is a placeholder word
        assertEquals(manager.context.getString(R.string.intensity_export),
                ((android.widget.TextView) manager.intensityExportView.findViewById(R.id.tv_title)).getText().toString());
        SettingsOverlayTest.assertNamed(manager.intensityExportView);
        // its notice asks for the name from the start; each box reads in its row what it sends
        assertEquals(manager.context.getString(R.string.intensity_export_please_input_name),
                manager.intensityExportView.noticeView.getText().toString());
        // (the one-time link, used only by an upload or share, is not among them)
        assertBoxWords(manager.intensityExportView, R.string.export_intensity, R.string.export_adjustment,
                R.string.export_figure, R.string.fv_export_locked);
        // without a name the form asks for one and stores nothing
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.tv_ok));
        assertEquals(manager.context.getString(R.string.intensity_export_please_input_name),
                manager.intensityExportView.noticeView.getText().toString());
        assertEquals(0, client.getIntensities(GAME).length);
        manager.intensityExportView.nameEdit.setText("mine");
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.tv_ok));
        ShadowLooper.idleMainLooper();
        assertEquals(1, client.getIntensities(GAME).length);
        // its row in the import list applies it at the ratio 50 %, which reaches the engine's detector
        android.app.AlertDialog apply = applyFromImportList();
        // its boxes read what the dialog imports (each word is followed by its count)
        java.util.List<String> imported = new java.util.ArrayList<>();
        for (String box : CurrentConfigViewTest.wordsBesideBoxes(apply.getWindow().getDecorView())) {
            imported.add(box.substring(box.indexOf(": ") + 2).replaceAll("\\(\\d+\\)$", ""));
        }
        assertEquals(words(R.string.import_intensity, R.string.import_adjustment, R.string.import_figure), imported);
        // the intensity's count holds both weapons' intensities, which the export writes as plain numbers
        assertEquals(manager.context.getString(R.string.import_intensity) + "(2)",
                OverlaySetup.shownText(apply.findViewById(R.id.label_import_intensity)));
        // the word by each box stands in the row a tap toggles: two taps on the intensity's word leave it ticked
        for (int i = 0; i < 2; i++) {
            assertTrue(OverlaySetup.tap(apply.findViewById(R.id.label_import_intensity)));
        }
        // (the row's toggle of its author and description names them)
        View details = ((androidx.recyclerview.widget.RecyclerView) manager.importView.findViewById(R.id.list))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_layout);
        assertTrue(details.isShown());
        assertEquals(manager.context.getString(R.string.fv_import_details), ((android.widget.TextView) details).getText().toString());
        ((android.widget.SeekBar) apply.findViewById(R.id.seekbar)).setProgress(50);
        OverlaySetup.tap(apply.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(20, client.findWeaponInfo(1).assistIntensity);
        assertEquals(null, manager.importView);
        OverlaySetup.await(() -> detectedIntensity(1) == 20);
        // its interactive import at 150 %
        OverlaySetup.tap(applyFromImportList().findViewById(R.id.interactive_mode));
        IntensityImportView2 interactive = manager.interactiveImportView;
        assertEquals(manager.context.getString(R.string.intensity_import_ratio),
                ((TextView) interactive.findViewById(R.id.raseekbar).findViewById(R.id.label)).getText().toString());
        ((android.widget.SeekBar) interactive.findViewById(R.id.raseekbar).findViewById(R.id.seekbar)).setProgress(150);
        OverlaySetup.tap(interactive.applyButton);
        OverlaySetup.await(() -> detectedIntensity(1) == 60);
        OverlaySetup.tap(interactive.findViewById(R.id.btn_close));
        // the weapon intensity panel's export, then reset gives the detector the game's default back; the
        // backup is listed with the game's intensities
        menu(R.string.fv_menu_weapon_intensity);
        OverlaySetup.tap(manager.intensityPanel.valueLabel);
        android.app.AlertDialog reset = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertBoxWords(reset.getWindow().getDecorView(), R.string.intensity_reset, R.string.fv_reset_adjustment, R.string.fv_reset_figure);
        OverlaySetup.tap(reset.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        OverlaySetup.await(() -> detectedIntensity(1) == 40);
        assertEquals(2, client.getIntensities(GAME).length);
        OverlaySetup.tap(manager.intensityPanel.findViewById(R.id.devtab_panel_close));
        menu(R.string.intensity_share);
        assertTrue(manager.intensityExportView.exportMode && manager.intensityExportView.shareMode);
        // its upload options hold the one-time link
        assertBoxWords(manager.intensityExportView.findViewById(R.id.options), R.string.fv_export_onetime);
        // its figure box, within its row, leaves the figures out of what the OK sends
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.checkbox_export_figure));
        assertFalse(manager.intensityExportView.exportFigure);
        // its locked row, below the phone screen's end, is scrolled to and locks the share; the address and
        // expiry fields show only then
        assertFalse(manager.intensityExportView.findViewById(R.id.edit_expiry).isShown());
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.ll_checkbox_locked));
        assertTrue(manager.intensityExportView.locked);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.intensityExportView.findViewById(R.id.edit_address).isShown());
        // each field says what to enter in it
        java.util.List<String> hints = new java.util.ArrayList<>();
        for (int field : new int[] {R.id.edit_name, R.id.edit_author, R.id.edit_desc, R.id.edit_address, R.id.edit_expiry}) {
            hints.add(String.valueOf(((TextView) manager.intensityExportView.findViewById(field)).getHint()));
        }
        assertEquals(java.util.Arrays.asList(manager.context.getString(R.string.fv_export_name), manager.context.getString(R.string.fv_export_author),
                manager.context.getString(R.string.fv_export_desc), manager.context.getString(R.string.fv_export_address),
                manager.context.getString(R.string.fv_export_expiry)), hints);
        // and each field's clear button says which field it empties
        assertEquals(words(R.string.fv_export_clear_name, R.string.fv_export_clear_author, R.string.fv_export_clear_desc,
                R.string.fv_export_clear_address, R.string.fv_export_clear_expiry), shownTexts(manager.intensityExportView,
                R.id.btn_name_clear, R.id.btn_author_clear, R.id.btn_desc_clear, R.id.btn_address_clear, R.id.btn_expiry_clear));
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.tv_cancel)); // the form lies over the menu
        menu(R.string.fv_menu_close);
        assertEquals(null, manager.settingsView);

        // with two devices the tap opens the picker; picking one opens the main menu
        com.ixvivel.game.util.Device.DeviceEntry keyboard = OverlaySetup.connect("Keyboard", "00:11:22:33:44:02");
        OverlaySetup.tapLogo(manager);
        DeviceSelectPanel picker = manager.devicePanel;
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        for (Object item : picker.deviceItems) {
            DeviceSelectPanel.DeviceItem device = (DeviceSelectPanel.DeviceItem) item;
            if (device.deviceId == keyboard.id) OverlaySetup.tap(device.holder.root);
        }
        assertFalse(manager.isViewAdded(picker));
        assertTrue(manager.isViewAdded(manager.settingsView));
        assertEquals(keyboard.id, com.ixvivel.game.util.DeviceState.getInstance().deviceIndex);

        // the two export forms have own params; the config import closes through its own back button
        menu(R.string.fv_menu_config_export);
        // the config export form's clear buttons say which field each empties
        assertEquals(words(R.string.fv_export_clear_name, R.string.fv_export_clear_author, R.string.fv_export_clear_desc),
                shownTexts(manager.exportView, R.id.btn_name_clear, R.id.btn_author_clear, R.id.btn_desc_clear));
        manager.showUploadDialog(false, false);
        assertNotSame(manager.exportView.getLayoutParams(), manager.macroExportView.getLayoutParams());
        // the forms lie over the menu: the user cancels them
        for (View form : new View[]{manager.exportView, manager.macroExportView}) {
            assertEquals(manager.context.getString(R.string.intensity_export_please_input_name),
                    ((TextView) form.findViewById(R.id.tv_notice)).getText().toString());
            assertBoxWords(form, R.string.fv_export_locked); // the one-time link is an upload option
        }
        OverlaySetup.tap(manager.macroExportView.findViewById(R.id.tv_cancel));
        OverlaySetup.tap(manager.exportView.findViewById(R.id.tv_cancel));
        // the upload form shows its upload options under their word
        menu(R.string.config_upload);
        android.view.ViewGroup options = manager.exportView.findViewById(R.id.options);
        assertTrue(options.isShown());
        assertEquals(manager.context.getString(R.string.fv_export_upload_options), ((TextView) options.getChildAt(0)).getText().toString());
        assertBoxWords(options, R.string.fv_export_onetime);
        assertFalse(manager.exportView.findViewById(R.id.edit_address).isShown());
        OverlaySetup.tap(manager.exportView.findViewById(R.id.tv_cancel));
        menu(R.string.fv_menu_config_import);
        ShadowLooper.idleMainLooper();
        View panel = manager.currentPanel;
        drag(manager.logoView, 100, 0); // the logo lies over the form's back in the screen's corner: the user moves it
        OverlaySetup.tap(manager.pendingView.findViewById(R.id.import_back));
        assertFalse(manager.isViewAdded(panel));
        // an intensity exported locked for 3 days, applied from the import list, warns in words of the days left
        menu(R.string.fv_menu_intensity_export);
        manager.intensityExportView.nameEdit.setText("locked");
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.ll_checkbox_locked));
        ((TextView) manager.intensityExportView.findViewById(R.id.edit_expiry)).setText("3");
        OverlaySetup.tap(manager.intensityExportView.findViewById(R.id.tv_ok));
        menu(R.string.fv_menu_intensity_import);
        androidx.recyclerview.widget.RecyclerView rows = manager.importView.findViewById(R.id.list);
        int locked = 0;
        while (!((TextView) com.ixvivel.game.device.DeviceScreensSetup.row(rows, locked).findViewById(R.id.title)).getText().toString().startsWith("locked")) {
            locked++;
        }
        OverlaySetup.tap(((IntensityImportView.IntensityAdapter.ItemHolder) rows.findViewHolderForAdapterPosition(locked)).applyView);
        OverlaySetup.tap(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        android.app.AlertDialog warning = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("This intensity is locked. Days left: 3",
                OverlaySetup.shownText((TextView) warning.findViewById(android.R.id.message)));
    }

    /** The import list's apply dialog of its first row, opened from the menu. */
    private android.app.AlertDialog applyFromImportList() {
        menu(R.string.fv_menu_intensity_import);
        androidx.recyclerview.widget.RecyclerView rows = manager.importView.findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(((IntensityImportView.IntensityAdapter.ItemHolder) rows.findViewHolderForAdapterPosition(0)).applyView);
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** A weapon's intensity in the in-app engine's detector, as the last packet 15 gave it. */
    private static int detectedIntensity(int id) {
        WeaponConfig.WeaponInfo[] infos = GameInputManager.getInstance().detector.weaponInfos;
        for (WeaponConfig.WeaponInfo info : infos == null ? new WeaponConfig.WeaponInfo[0] : infos) {
            if (info.id == id) return info.assistIntensity;
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calibrationWindowsShowDetectionSaveFactorAndClose() throws Exception {
        // Job C9: with the in-app engine's frames, the accessory calibration shows the detected
        // rects and the sight seen, saves it, and then names it; the sight-switcher capture is
        // saved as a sight the detector then finds; sight-switcher factor; sight chooser
        DbManager db = DbManager.getInstance();
        manager.start();
        // no activation: switched on in the settings screen (the device models loaded as at the app's start)
        OverlaySetup.loadModels();
        OverlaySetup.tap(org.robolectric.Robolectric.buildActivity(com.ixvivel.game.device.SettingsActivity.class)
                .setup().get().findViewById(R.id.checkbox_without_activate_mode));
        GameInputManager engine = GameInputManager.getInstance();
        WeaponDetectorClient client = startDetection(frame -> {
            if (engine.detector.imageQueue.isEmpty()) {
                engine.detector.imageQueue.add(new WeaponFrames.Frame(frame, WeaponFrames.WIDTH, WeaponFrames.HEIGHT));
            }
        });
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_calibration);
        AccessoryCalibrationView calibration = manager.calibrationView;
        assertEquals(calibration.getResources().getDisplayMetrics().widthPixels, calibration.getWidth());
        OverlaySetup.tapRow(calibration.findViewById(R.id.weapon_slot), 0);
        OverlaySetup.tapRow(calibration.findViewById(R.id.sight_accessory), 0);
        // the weapon and a sight in slot 1
        int[] frame = WeaponFrames.frame(0, 0);
        String noSight = client.slotHash;
        awaitWithFrames(frame, () -> client.detectState == 1 && !client.slotHash.equals(noSight));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(manager.isViewAdded(manager.targetView));
        assertTrue(manager.isViewAdded(manager.referView));
        TextView result = calibration.findViewById(R.id.detect_result);
        assertEquals("-", result.getText().toString());
        // the sight seen is saved as the third sight (hash row 1), which the detector then names
        OverlaySetup.tapRow(calibration.findViewById(R.id.sight_accessory_list), 2);
        OverlaySetup.tap(calibration.findViewById(R.id.btn_apply));
        awaitWithFrames(frame, () -> client.detectResultText.startsWith("1,"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(WeaponDetectorClient.sightNames[2], result.getText().toString());
        // the bag title seen is added to the bag's title hashes by the button that says so
        assertEquals(calibration.getContext().getString(R.string.calibrate_save_bag_title),
                OverlaySetup.shownText(calibration.findViewById(R.id.btn_save_bag_title)));
        OverlaySetup.tap(calibration.findViewById(R.id.btn_save_bag_title));
        awaitWithFrames(frame, () -> client.getBags()[0].title.hash[0].length() > 64);
        // while detecting, the window hides its close (and its tips); its cancel closes it
        OverlaySetup.tap(calibration.findViewById(R.id.btn_cancel));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(manager.isViewAdded(calibration));
        assertEquals(null, manager.targetView);
        // its close ends the capture for calibration (packet 54 off); detection starts again when
        // the settings change (a device's INCREASE INTENSITY sends the detector packet 15)
        DeviceInfo.commandExecutor.submit(() -> null).get();
        assertFalse(engine.detector.adjusting);
        Object settings = engine.detector.weaponInfos;
        manager.context.registerReceiver(DeviceInfo.getInstance().receiver,
                new IntentFilter("com.ixvivel.input.api.action.HANDLE_ACTION")); // as RaApplication does
        command(14, 0, 0);
        awaitWithFrames(frame, () -> engine.detector.weaponInfos != settings);
        // Job C10 in-app: the menu's identify guide, cancelled, stops detection (-1) and starts it again:
        // the weapon still seen in slot 1 is reported again
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_identify_guide);
        OverlaySetup.tap(manager.identifyGuide.findViewById(R.id.tv_cancel));
        DeviceInfo.commandExecutor.submit(() -> null).get();
        ShadowLooper.idleMainLooper();
        awaitWithFrames(frame, () -> client.detectState == 1 && client.detectRect.equals(WeaponFrames.slotRect(0, 7)));

        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_sight_calibration);
        SightCalibrateView sight = manager.calibrateView;
        drag(sight, 30, 40);
        assertEquals(40, sight.params.y);
        awaitWithFrames(frame, () -> new File(sight.sightDir, "st.png").exists());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        OverlaySetup.tapRow(sight.sightList, 0);
        OverlaySetup.tap(sight.findViewById(R.id.btn_save));
        assertTrue(new File(sight.sightDir, "ss0.pngx").exists());
        ToastView toast = manager.toastView;
        assertTrue(manager.isViewAdded(toast)); // Job C12: the toast, gone two seconds on (below)
        awaitWithFrames(frame, () -> client.sightSwitcherId == 0);
        int factor = db.sightSwitcherDetectorFactor(GAME);
        OverlaySetup.tap(sight.findViewById(R.id.btn_plus));
        db.sightSwitcherDetectorFactorCache.clear();
        assertEquals(Math.min(35, Math.max(15, factor <= 0 ? 25 : factor) + 1), db.sightSwitcherDetectorFactor(GAME));
        OverlaySetup.tap(sight.findViewById(R.id.btn_close));
        assertFalse(manager.isViewAdded(sight));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(manager.isViewAdded(toast));

        // the detection-settings save reloads the settings: the sight chooser switch is on
        saveDetectSettings();
        SightChooserView chooser = manager.sightView;
        int top = ((android.view.WindowManager.LayoutParams) chooser.getLayoutParams()).y;
        drag(chooser, 40, 60);
        db.sightChooserPositions.clear();
        Point saved = db.sightChooserPos(GAME);
        assertEquals(new Point(40, top + 60), saved);
        // "fixed" switched drops the chooser; the save's reload opens a new one where it was left
        saveDetectSettings(R.id.mini_info_fixed);
        assertNotSame(chooser, manager.sightView);
        assertTrue(manager.isViewAdded(manager.sightView));
        assertEquals(40, ((android.view.WindowManager.LayoutParams) manager.sightView.getLayoutParams()).x);
        saveDetectSettings(R.id.checkbox_sight_chooser);
        assertEquals(null, manager.sightView);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sightCalibrationShowsTheInputServersCapture() throws Exception {
        // Job C9 in activated mode: the server that activation starts tells the app its weapons
        // folder; with the sight-switcher calibration open it saves the switcher's capture there,
        // which the calibration shows (and C8's saved settings reach the server's detector)
        manager.start();
        ShadowServiceManager.addBinderService("package", IPackageManager.class, (IPackageManager) Proxy.newProxyInstance(
                IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> new ApplicationInfo()));
        DeviceInfo info = DeviceInfo.getInstance();
        IntentFilter filter = new IntentFilter("com.ixvivel.input.api.action.WEAPON_RES_PATH_CHANGED");
        filter.addAction("com.ixvivel.input.api.action.INPUT_SERVER_STARTED");
        manager.context.registerReceiver(info.receiver, filter);
        info.serverPort = com.ixvivel.game.device.Activation.freePort();
        ApiServer before = app.weapon.InputHub.getInstance().server;
        try (adbd.AdbDaemon adbd = new adbd.AdbDaemon("482913")) {
            com.ixvivel.game.device.AdbManager adb = new com.ixvivel.game.device.AdbManager(manager.context);
            assertTrue(adb.pair(adbd.getPairingPort(), "482913"));
            adb.activate(adbd.getConnectPort(), info.serverPort).join(60000);
        }
        // the started server broadcasts INPUT_SERVER_STARTED once it listens
        awaitWithFrames(null, () -> OverlaySetup.broadcasts()
                .stream().anyMatch(i -> "com.ixvivel.input.api.action.INPUT_SERVER_STARTED".equals(i.getAction())));
        ApiServer server = app.weapon.InputHub.getInstance().server;
        assertNotSame(before, server);
        server.setTopApp(GAME);
        startDetection(frame -> {
            if (server.weaponDetector.frames.isEmpty()) {
                server.weaponDetector.frames.add(WeaponFrames.bitmap(frame));
            }
        });
        awaitWithFrames(null, () -> !info.weaponResPath.isEmpty());
        // Job C8: the detection settings' detect rate (4.0 raised by ten taps on its + to 5.0) and
        // sensitivity (a tap on its +), saved, reach the server's detector in packet 15 (the device
        // models loaded as at the app's start)
        OverlaySetup.loadModels();
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_detect_settings);
        android.app.AlertDialog settings = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.SeekBar sensitivity = settings.findViewById(R.id.sensitivity_seekbar).findViewById(R.id.seekbar);
        // none saved yet: the server's detector runs at the sensitivity the dialog shows
        float shown = (800 + sensitivity.getProgress()) / 1000f;
        awaitWithFrames(null, () -> server.weaponDetector.matchThreshold == shown);
        for (int taps = 0; taps < 10; taps++) {
            OverlaySetup.tap(settings.findViewById(R.id.detect_rate_seekbar).findViewById(R.id.plus));
        }
        OverlaySetup.tap(settings.findViewById(R.id.sensitivity_seekbar).findViewById(R.id.plus));
        float raised = (800 + sensitivity.getProgress()) / 1000f;
        assertEquals(shown + 0.001f, raised, 0.0001f);
        OverlaySetup.tap(settings.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        awaitWithFrames(null, () -> server.weaponDetector.frameInterval == 200 && server.weaponDetector.matchThreshold == raised);
        // "Reset to default", confirmed: the server's detector is back at the default the dialog shows
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_detect_settings);
        OverlaySetup.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL));
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        awaitWithFrames(null, () -> server.weaponDetector.matchThreshold == shown);

        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_sight_calibration);
        SightCalibrateView sight = manager.calibrateView;
        assertTrue(sight.sightDir.getPath().startsWith(info.weaponResPath));
        new File(sight.sightDir, "st.png").delete();
        awaitWithFrames(WeaponFrames.frame(0, 0), () -> sight.sightBitmap != null);
        OverlaySetup.tap(sight.findViewById(R.id.btn_close));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void identifyGuideStepsMoveSpotlightAndCancelClosesIt() throws Exception {
        // Job C10: the identify guide, opened from the menu (over the editor, hidden) and from the
        // editor's link, runs its steps 0 to 7 with its spotlight on the input server's frames and
        // the GamePad's touches; its results are saved as V1 to V5; cancel closes it
        com.ixvivel.game.util.Version.getInstance().loadLocalVersion(manager.context); // as RaApplication does
        manager.start();
        // no weapon config loaded yet in this process (an earlier test loads one)
        WeaponDetectorClient.getInstance().keyRects.clear();
        OverlaySetup.tapLogo(manager);
        // without a weapon rect for the game the menu's link opens nothing, as the editor's
        menu(R.string.fv_menu_identify_guide);
        assertEquals(null, manager.identifyGuide);
        menu(R.string.fv_menu_close); // the app's tab (the weapons download) lies under the menu
        // the input server as activation starts it, which looks the app up in the package service
        IPackageManager packages = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> new ApplicationInfo());
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packages);
        PacketServer channel = ApiServer.start("com.miracletek.game", 0);
        DeviceInfo.getInstance().serverPort = channel.getPort();
        WeaponDetectorClient client = startDetection(frame -> {
            if (channel.server.weaponDetector.frames.isEmpty()) {
                channel.server.weaponDetector.frames.add(WeaponFrames.bitmap(frame));
            }
        });
        // the mini-info on (its default), saved in the menu's detection settings (the device models
        // loaded as at the app's start); the arm-1 detect rect comes with the game's weapon config
        OverlaySetup.loadModels();
        // the GamePad connected from the device tab, linked by the input server (made current by the
        // logo tap); its state reaches the app's registry as RaApplication registers for it
        com.ixvivel.game.util.Device.getInstance().handler = new android.os.Handler(android.os.Looper.getMainLooper());
        manager.context.registerReceiver(com.ixvivel.game.util.Device.getInstance().stateReceiver,
                new IntentFilter("com.ixvivel.input.api.action.DEV_STATE_CHANGED"));
        WriteScheduler pad = com.ixvivel.game.device.DeviceScreensSetup.connectActivated(
                com.ixvivel.game.device.DeviceScreensSetup.openDeviceTab(), "GamePad", "00:11:22:33:44:79", PAD);
        // the detect rate lowered from 4.0 to 2.0 a second: twenty taps on its "-" (the dialog's first)
        int[] slower = new int[20];
        java.util.Arrays.fill(slower, R.id.minus);
        saveDetectSettings(slower);
        OverlaySetup.tapLogo(manager);
        // the menu's guide opens over the editor it saves through, which stays hidden under it; its
        // first page shows its title and a line saying what the guide does, in the guide's width
        menu(R.string.fv_menu_identify_guide);
        IdentifyGuideView guide = manager.identifyGuide;
        assertTrue(manager.isViewAdded(manager.currentConfigView));
        assertFalse(manager.currentConfigView.isShown());
        assertEquals(guide.getViewWidth(), guide.getWidth());
        assertEquals(java.util.Arrays.asList("Identify mapping guide", "This guide finds where the game shows weapon 1, weapon 2, the sight"
                + " and the crouch and prone buttons on this phone's screen, and sets the detection areas there. Tap Next to start.", ""),
                java.util.Arrays.asList(OverlaySetup.shownText(guide.titleView), OverlaySetup.shownText(guide.contentView), guide.warningView.getText().toString()));
        drag(guide, 20, 30);
        assertEquals(30, guide.layoutParams.y);
        SpotlightView spotlight = manager.spotlightView;
        assertTrue(manager.isViewAdded(spotlight));
        runGuide(guide, client, pad, channel.server);
        assertEquals(null, manager.currentConfigView);
        // detection runs again once the guide is done: slot 1 is read in the saved V1 area (the
        // config's V1 size, 40 x 40, centred where the guide saved V1: WEAPON1), and the weapon
        // seen there is found there
        java.util.function.BooleanSupplier slot1 = () -> WEAPON1.equals(channel.server.weaponDetector.bagRects[0])
                && client.detectState == 1 && client.detectRect.equals(WEAPON1);
        awaitWithFrames(WeaponFrames.frameWithWeaponAt(WEAPON1), slot1);
        // reopened, the editor's saved config holds V1 to V5 where the guide found them
        CurrentConfigView editor = CurrentConfigViewTest.openEditorFromLogo(manager);
        assertGuideResults();

        // key A made a firearm (weapon detection on) in its property window and applied, so the
        // editor's guide link opens the guide
        ShadowLooper.idleMainLooper();
        CurrentConfigViewTest.place(editor, editor.labelA, 200, 300);
        PropertyView property = CurrentConfigViewTest.openProperty(editor, "A");
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(CurrentConfigViewTest.styleRow(property, 1));
        OverlaySetup.tap(property.findViewById(R.id.checkbox_firearms)); // its box, within its row
        OverlaySetup.tap(property.findViewById(R.id.tv_ok));
        // the key's badge names the flag it shows
        assertEquals(manager.context.getString(R.string.fv_property_firearms), OverlaySetup.shownText(editor.keyViews.get("A").weaponDetectText));
        OverlaySetup.tap(editor.findViewById(R.id.ll_function_apply));
        // the editor (apply closed it) opened again: its key tab hides the guide's link; its
        // identify tab shows it, and the guide it opens runs again and saves through the editor;
        // cancel closes a guide opened again
        editor = CurrentConfigViewTest.openEditorFromLogo(manager);
        ShadowLooper.idleMainLooper();
        assertFalse(editor.findViewById(R.id.ll_identify_guide).isShown());
        OverlaySetup.tap(editor.findViewById(R.id.tv_identify_mapping));
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(editor.findViewById(R.id.identify_guide));
        runGuide(manager.identifyGuide, client, pad, channel.server);
        assertGuideResults();
        awaitWithFrames(WeaponFrames.frameWithWeaponAt(WEAPON1), slot1);
        OverlaySetup.tap(editor.findViewById(R.id.identify_guide));
        guide = manager.identifyGuide;
        spotlight = manager.spotlightView;
        channel.server.weaponDetector.frames.clear(); // no frame waits: the -1 of the stop below stays until one comes
        OverlaySetup.tap(guide.findViewById(R.id.tv_cancel));
        assertFalse(manager.isViewAdded(guide));
        assertFalse(manager.isViewAdded(spotlight));
        assertEquals(null, manager.identifyGuide);
        assertTrue(editor.isShown());
        // once it is cancelled (its stop heard), the weapon still in slot 1 is reported again
        awaitWithFrames(null, () -> client.detectState == -1);
        awaitWithFrames(WeaponFrames.frameWithWeaponAt(WEAPON1), slot1);
        channel.close();
    }

    private static final DeviceStandIn PAD = new DeviceStandIn("{\"r\":\"1.0\"}",
            com.ixvivel.game.device.DeviceScreensSetup.SERVICE, com.ixvivel.game.device.DeviceScreensSetup.RX,
            com.ixvivel.game.device.DeviceScreensSetup.TX);

    /**
     * The guide's steps 0 to 7 as a user takes them: weapon 1 and weapon 2 in the other slot seen
     * in the input server's frames (the mini-info names the weapon), the sight seen as an orange
     * reticle on the sight button (V3), squat and prone as the pad's touches on their buttons (V4,
     * V5) the server injects; the last page's apply.
     */
    private void runGuide(IdentifyGuideView guide, WeaponDetectorClient client, WriteScheduler pad, ApiServer server) throws Exception {
        SpotlightView spotlight = manager.spotlightView;
        for (int i = 0; i < 3; i++) {
            OverlaySetup.tap(guide.nextStepView);
        }
        assertEquals(2, guide.step);
        assertEquals(2, guide.substep);
        // the step says what it waits for: weapon 1 under the circle, then Next
        assertEquals("Weapon: 1 / The clear circle marks where weapon 1 is looked for. Drag it onto the weapon if needed, then tap Next to recognize it.",
                OverlaySetup.shownText(guide.titleView) + " / " + OverlaySetup.shownText(guide.contentView));
        Rect arm1 = WeaponFrames.slotRect(0, 7);
        assertEquals(arm1.exactCenterX(), spotlight.centerX, 0f);
        assertEquals(arm1.exactCenterY(), spotlight.centerY, 0f);
        // the weapon shown away from V1 and the circle dragged onto it: it is found there
        touch(spotlight, MotionEvent.ACTION_DOWN, spotlight.centerX, spotlight.centerY);
        touch(spotlight, MotionEvent.ACTION_MOVE, WEAPON1.centerX(), WEAPON1.centerY());
        touch(spotlight, MotionEvent.ACTION_UP, WEAPON1.centerX(), WEAPON1.centerY());
        Rect circle = spotlight.getRect();
        OverlaySetup.tap(guide.nextStepView);
        awaitWithFrames(WeaponFrames.frameWithWeaponAt(WEAPON1), () -> guide.substep == 0);
        assertEquals(manager.context.getString(R.string.identify_mapping_guide_success), guide.warningView.getText().toString());
        // weapon 1 was looked for in the circle (wider than the config's V1), not in V1
        assertEquals(circle, server.weaponDetector.bagRects[0]);
        assertEquals(WeaponFrames.WEAPON_NAME, manager.miniInfoView.weaponNameLabel.getText().toString());
        int[] aiming = WeaponFrames.frame(1, -1), notAiming = aiming.clone();
        for (int step = 3; step < 7; step++) {
            for (int i = 0; i < 3; i++) {
                OverlaySetup.tap(guide.nextStepView);
            }
            // squat and prone: the pad's key pressed on the button (again, as a user does, until the
            // detection that the tap started sees it); the user takes 2.5 s (the app's clock) to aim
            // the sight and to crouch, while the guide polls
            Rect button = step == 5 ? SQUAT : step == 6 ? PRONE : null;
            int next = step + 1;
            long start = SystemClock.uptimeMillis(), late = step == 4 || step == 5 ? 2500 : 0;
            awaitWithFrames(null, () -> {
                boolean acts = SystemClock.uptimeMillis() - start >= late;
                capture.accept(acts ? aiming : notAiming);
                if (button != null && acts && guide.step < next) {
                    for (int group : new int[]{0, 2}) {
                        PAD.notifyApp(pad.gatt, shadowOf(pad.gatt).getGattCallback(),
                                DeviceStandIn.touchFrame(group, 3, button.centerX(), button.centerY()));
                    }
                }
                // a failed try (its warning shown, back before substep 2) fails here, not at the 60 s wait
                assertFalse(guide.warningView.getText().toString(), guide.step < next && guide.substep < 2);
                return guide.step == next;
            });
            if (step == 3) {
                assertEquals(WeaponFrames.slotRect(1, 7), client.detectRect);
                for (int y = SIGHT.top; y < SIGHT.bottom; y++) {
                    for (int x = SIGHT.left; x < SIGHT.right; x++) {
                        double r = Math.hypot(x - SIGHT.exactCenterX(), y - SIGHT.exactCenterY());
                        if (r > 10 && r < 14) aiming[y * WeaponFrames.WIDTH + x] = 0xffff5000;
                    }
                }
            }
        }
        OverlaySetup.tap(guide.nextStepView);
        OverlaySetup.tap(guide.nextStepView);
        assertFalse(manager.isViewAdded(guide));
        assertFalse(manager.isViewAdded(spotlight));
    }

    /** The game's saved config holds V1 to V5 at the centres of the buttons the guide found them on. */
    private static void assertGuideResults() {
        Rect[] found = {WEAPON1, WeaponFrames.slotRect(1, 7), SIGHT, SQUAT, PRONE};
        for (int i = 0; i < found.length; i++) {
            java.util.List<com.ixvivel.game.device.MouseConfig> saved = DbManager.getInstance().getKeyInfosByName(GAME, "V" + (i + 1));
            assertFalse(saved.isEmpty());
            for (com.ixvivel.game.device.MouseConfig key : saved) {
                assertEquals(key.title, new Point(found[i].centerX(), found[i].centerY()), key.origin);
            }
        }
    }

    private java.util.function.Consumer<int[]> capture;
    /** The sight button (V3), squat (V4) and prone (V5) buttons of the game's weapon config. */
    private static final Rect SIGHT = new Rect(150, 130, 190, 170);
    private static final Rect SQUAT = new Rect(100, 130, 140, 170);
    private static final Rect PRONE = new Rect(240, 130, 280, 170);
    /** Where the guide's frames show weapon 1: away from the config's V1 (its slot 1). */
    private static final Rect WEAPON1 = new Rect(120, 60, 160, 100);

    /** Waits up to 60 s for the app's state, the screen capture showing the frame meanwhile. */
    private void awaitWithFrames(int[] frame, java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline);
            if (frame != null) {
                capture.accept(frame);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The detection side of the app's start (RaApplication): the weapon client and its receiver,
     * the input client connected (to the input server, or in-app to the engine), and the game's
     * weapons resource downloaded from the device tab's offer, which knows the frames' weapon by its hash.
     */
    private WeaponDetectorClient startDetection(java.util.function.Consumer<int[]> capture) throws Exception {
        this.capture = capture;
        Application app = RuntimeEnvironment.getApplication();
        AppStorage.getInstance().init(app);
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.context = app;
        client.initialize();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"WEAPON_CHANGED", "SIGHT_STATUS_CHANGED", "SIGHT_SWITCHER_CHANGED",
                "FIGURE_STATUS_CHANGED", "ACCESSORY_CHANGED", "DETECTOR_STATUS_CHANGED"}) {
            filter.addAction("com.ixvivel.input.api.action." + action);
        }
        app.registerReceiver(client.receiver, filter);
        DeviceInfo info = DeviceInfo.getInstance();
        info.context = app;
        if (!info.isUsbMode()) {
            GameInputManager.getInstance().initialize(app);
        }
        info.connect(true);
        awaitWithFrames(null, info::isConnected);
        OverlaySetup.installWeapons();
        return client;
    }

    @Test
    public void hudWindowsOpenFromTheirOpenersAndCloseThemselves() throws Exception {
        // Job C12: mini-info (drag saved), crosshair, private-mode masks, quick pause, markers, debug,
        // mouse cursor (the toast is C9's sight save's, the countdown a device's intensity command's)
        DbManager db = DbManager.getInstance();
        // its on-bit is set by default: the app's start shows it
        manager.start();
        // so does the sight chooser's switch (on by default) its chooser, clear of the logo the saves below tap
        assertTrue(manager.isViewAdded(manager.sightView));
        MiniInfoView mini = manager.miniInfoView;
        assertTrue(manager.isViewAdded(mini));
        Point start = db.miniInfoPos(GAME);
        drag(mini, 30, -20);
        db.miniInfoPosCache.clear();
        assertEquals(new Point(start.x + 30, start.y + 20), db.miniInfoPos(GAME));
        // its switch in the menu's detection settings (the device models loaded as at the app's start)
        OverlaySetup.loadModels();
        saveDetectSettings(R.id.checkbox_show_mini_info);
        assertFalse(manager.isViewAdded(mini));

        saveDetectSettings(R.id.checkbox_show_crosshairs);
        assertTrue(manager.isViewAdded(manager.crosshairsView));
        saveDetectSettings(R.id.checkbox_show_crosshairs);
        assertEquals(null, manager.crosshairsView);

        // private mode switched on in the settings screen: no mask names a device while none is connected
        org.robolectric.android.controller.ActivityController<com.ixvivel.game.device.SettingsActivity> screen =
                org.robolectric.Robolectric.buildActivity(com.ixvivel.game.device.SettingsActivity.class).setup();
        com.ixvivel.game.device.SettingsActivity settings = screen.get();
        com.suke.widget.SwitchButton privateMode = settings.findViewById(R.id.checkbox_private_mode);
        OverlaySetup.tap(privateMode);
        ShadowLooper.idleMainLooper();
        assertEquals(null, manager.privateModeMask);

        // the game's weapon 1 has range markers (heights of its sight's row), its weapon 2 none
        WeaponConfig weapons = new WeaponConfig();
        WeaponConfig.WeaponInfo rifle = new WeaponConfig.WeaponInfo();
        rifle.id = 2;
        weapons.weapons = new WeaponConfig.WeaponInfo[]{sniper(), rifle};
        OverlaySetup.installWeapons(GAME, weapons);

        // the quick-pause switch (on by default) of a simulator device: the settings reload shows its marker
        connect("GamePad", "00:11:22:33:44:01");
        // the masks show for the device connected after the overlay started
        assertTrue(manager.isViewAdded(manager.privateModeMask));
        // the mini-info shows its private-mode switch while a mask is shown
        saveDetectSettings(R.id.checkbox_show_mini_info);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.miniInfoView.privateModeView.isShown());
        OverlaySetup.tap(privateMode);
        ShadowLooper.idleMainLooper();
        assertEquals(null, manager.privateModeMask);
        OverlaySetup.tap(privateMode);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isViewAdded(manager.privateModeMask));
        saveDetectSettings();
        SimulatorQuickPauseView pause = manager.quickPauseView;
        assertTrue(manager.isViewAdded(pause));
        ShadowLooper.idleMainLooper();
        // with no place saved it opens clear of the logo and of the chooser, which stays reachable; the user drags it
        OverlaySetup.assertOnScreen(manager.sightView, manager.sightView.getWidth() / 2f, manager.sightView.getHeight() / 2f);
        int x = pause.layoutParams.x + pause.getWidth() / 2;
        drag(pause, 50, 0);
        db.quickPauseXMap.clear();
        assertEquals(x + 50, db.simulatorQuickPauseX(GAME));

        // the input server names weapon 1; the detection settings' markers switch saved on shows its markers
        com.ixvivel.game.device.WeaponDetectorClient client = com.ixvivel.game.device.WeaponDetectorClient.getInstance();
        manager.context.registerReceiver(client.receiver, new IntentFilter("com.ixvivel.input.api.action.WEAPON_CHANGED"));
        nameWeapon(1L);
        detectSettingsMarkers(true);
        assertTrue(manager.isViewAdded(manager.markersView));
        // the markers follow the weapon the input server names next: none for weapon 2, weapon 1's again
        for (long weapon : new long[]{2L, 1L}) {
            nameWeapon(weapon);
            assertEquals(weapon == 1L, manager.isViewAdded(manager.markersView));
        }
        detectSettingsMarkers(false);
        assertEquals(null, manager.markersView);

        // the menu's debug mode (a long press on the account line) opens the debug float; its
        // screenshot button asks the engine's detector for a hit test; the mode off closes it
        OverlaySetup.tapLogo(manager);
        longPress(manager.settingsView.accountView);
        DebuggerFloatView debug = manager.debugView;
        assertTrue(manager.isViewAdded(debug));
        ShadowLooper.idleMainLooper();
        tapOn(debug, debug.screenshotButton);
        OverlaySetup.await(() -> GameInputManager.getInstance().detector.hitTest);
        longPress(manager.settingsView.accountView);
        assertFalse(manager.isViewAdded(debug));
        assertEquals(null, manager.debugView);

        // the user leaves the settings screen: the mouse cursor shows at the alpha it set; a Mouse's
        // moves (frames of the device stand-in) move it, as the client polls the engine's pointer
        settings.onBackPressed();
        screen.pause().stop();
        assertTrue(manager.isViewAdded(manager.mouseCursor));
        assertEquals(settings.mouseAlpha / 100f, manager.mouseCursor.mouseImage.getAlpha(), 0.001f);
        android.bluetooth.BluetoothGatt mouse = ((app.detect.WriteScheduler) GameInputManager.getInstance()
                .findDevice(OverlaySetup.connect("Mouse", "00:11:22:33:44:02").id)).gatt;
        OverlaySetup.standIn.notifyApp(mouse, org.robolectric.Shadows.shadowOf(mouse).getGattCallback(),
                standin.DeviceStandIn.touchFrame(1, 0, 300, 200));
        OverlaySetup.await(() -> manager.mouseCursor.lastPosition.equals(300f, 200f));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hudWindowsFollowTheCurrentGame() throws Exception {
        // Jobs C12, C9: the start (the device models loaded first, as RaApplication does) shows the quick-pause
        // marker of the first model and the chooser, whose switches are on by default
        OverlaySetup.loadModels();
        manager.start();
        assertTrue(manager.isViewAdded(manager.quickPauseView));
        assertTrue(manager.isViewAdded(manager.sightView));
        // the games' weapon 1 has range markers; the input server names it
        WeaponConfig weapons = new WeaponConfig();
        weapons.weapons = new WeaponConfig.WeaponInfo[]{sniper()};
        OverlaySetup.installWeapons(GAME, weapons);
        OverlaySetup.installWeapons("com.tencent.ig", weapons);
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        manager.context.registerReceiver(client.receiver, new IntentFilter("com.ixvivel.input.api.action.WEAPON_CHANGED"));
        nameWeapon(1L);
        // crosshair and markers saved on for the game on top; they go while this game (both off) is on top
        com.ixvivel.game.CurrentGameTest.topApp("com.tencent.ig");
        saveDetectSettings(R.id.checkbox_show_crosshairs, R.id.checkbox_show_markers);
        assertTrue(manager.isViewAdded(manager.crosshairsView) && manager.isViewAdded(manager.markersView));
        com.ixvivel.game.CurrentGameTest.topApp(GAME);
        assertFalse(manager.isViewAdded(manager.crosshairsView) || manager.isViewAdded(manager.markersView));
        com.ixvivel.game.CurrentGameTest.topApp("com.tencent.ig");
        assertTrue(manager.isViewAdded(manager.crosshairsView) && manager.isViewAdded(manager.markersView));
        // the quick-pause marker, dragged for this game, opens at the screen's centre (none saved) for the other
        // game on top and at the dragged place for this one again (centres read where the user sees them)
        ShadowLooper.idleMainLooper();
        drag(manager.quickPauseView, 60, 40);
        java.util.List<Point> centres = new java.util.ArrayList<>();
        for (String game : new String[]{GAME, "com.tencent.ig"}) {
            com.ixvivel.game.CurrentGameTest.topApp(game);
            int[] at = new int[2];
            manager.quickPauseView.getLocationOnScreen(at);
            centres.add(new Point(at[0] + manager.quickPauseView.getWidth() / 2, at[1] + manager.quickPauseView.getHeight() / 2));
        }
        Point centre = new Point(manager.quickPauseView.screenSize.x / 2, manager.quickPauseView.screenSize.y / 2);
        assertEquals(java.util.List.of(centre, new Point(centre.x + 60, centre.y + 40)), centres);
    }

    /** Weapon 1, with range markers (heights of its sight's row). */
    private static WeaponConfig.WeaponInfo sniper() {
        WeaponConfig.WeaponInfo sniper = new WeaponConfig.WeaponInfo();
        sniper.id = 1;
        sniper.markers = new int[][]{{100, 0, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200}};
        return sniper;
    }

    /** The input server names the weapon (the weapon client's receiver registered, as RaApplication does). */
    private void nameWeapon(long weapon) {
        manager.context.sendBroadcast(new android.content.Intent("com.ixvivel.input.api.action.WEAPON_CHANGED")
                .putExtra("com.ixvivel.input.api.extra.DATA", weapon));
        ShadowLooper.idleMainLooper();
    }

    /** A user's press on a view held past the long-press timeout, then released. */
    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout()
                + android.view.ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A tap on a window's child where it lies on the screen. */
    private static void tapOn(View window, View child) {
        int[] at = new int[2];
        child.getLocationOnScreen(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + child.getWidth() / 2f, at[1] + child.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + child.getWidth() / 2f, at[1] + child.getHeight() / 2f);
    }

    /** The menu's detection settings, opened from a logo tap, with a tap on each of these switches, saved; the menu closed. */
    private void saveDetectSettings(int... switches) {
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_detect_settings);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        for (int id : switches) {
            OverlaySetup.tap(dialog.findViewById(id));
        }
        OverlaySetup.tap(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        menu(R.string.fv_menu_close);
    }

    /** The menu's detection settings with the markers switch set, saved. */
    private void detectSettingsMarkers(boolean on) {
        OverlaySetup.tapLogo(manager);
        menu(R.string.fv_menu_detect_settings);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        com.suke.widget.SwitchButton markers = dialog.findViewById(R.id.checkbox_show_markers);
        assertEquals(!on, markers.isChecked());
        OverlaySetup.tap(markers);
        OverlaySetup.tap(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    /** A device's command key as the input server forwards it (SlotFlag.sendAction). */
    private void command(int action, int data, int devId) {
        android.content.Intent intent = new android.content.Intent("com.ixvivel.input.api.action.HANDLE_ACTION");
        intent.putExtra("com.ixvivel.input.api.extra.ACTION_NAME", action);
        intent.putExtra("com.ixvivel.input.api.extra.ACTION_DATA", data);
        intent.putExtra("com.ixvivel.input.api.extra.DEV_ID", devId);
        manager.context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceCommandsFromTheInputServerOpenTheirWindows() throws Exception {
        // Jobs C12, C9, C4: intensity popup, lock-vision hint, sight chooser, quick-setting macro import
        // RaApplication registers DeviceInfo's receiver for the server's broadcasts
        manager.context.registerReceiver(com.ixvivel.game.device.DeviceInfo.getInstance().receiver,
                new android.content.IntentFilter("com.ixvivel.input.api.action.HANDLE_ACTION"));
        // the app's main screen, whose activity the overlay's guides point from
        com.ixvivel.game.device.DeviceScreensSetup.freeSpace();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        org.robolectric.Robolectric.buildActivity(com.ixvivel.game.MainActivity.class, new android.content.Intent(
                manager.context, com.ixvivel.game.MainActivity.class).putExtra("from_splash", true)).setup();
        manager.start();
        // the game's weapons resource, loaded by the tap that makes the device current
        WeaponConfig weapons = new WeaponConfig();
        WeaponConfig.WeaponInfo info = new WeaponConfig.WeaponInfo();
        info.id = 1;
        info.assistIntensity = 10;
        info.sight = new int[]{8};
        WeaponConfig.WeaponInfo other = new WeaponConfig.WeaponInfo();
        other.id = 2;
        other.sight = new int[]{6};
        weapons.weapons = new WeaponConfig.WeaponInfo[]{info, other};
        OverlaySetup.installWeapons(GAME, weapons);
        int dev = connect("GamePad", "00:11:22:33:44:01").id;
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        WeaponConfig.WeaponInfo weapon = client.findWeaponInfo(1);
        // the input server names weapon 1 (RaApplication registers the client's receiver)
        manager.context.registerReceiver(client.receiver, new IntentFilter("com.ixvivel.input.api.action.WEAPON_CHANGED"));
        nameWeapon(1L);

        command(14, 0, dev);
        assertEquals("11", manager.countdownView.valueView.getText().toString());
        // the tip names what the number is
        assertEquals(manager.context.getString(R.string.fv_menu_weapon_intensity),
                ((TextView) manager.countdownView.findViewById(R.id.title)).getText().toString());
        command(15, 0, dev);
        command(15, 0, dev);
        assertEquals(9, weapon.assistIntensity);
        // a second after the last command the popup closes itself
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, manager.countdownView);

        command(7, 2, dev);
        assertTrue(manager.isViewAdded(manager.lockVisionView));
        command(8, 2, dev);
        assertEquals(null, manager.lockVisionView);

        // the chooser shown since the start was made again for the weapon the server named, with
        // its sight (none saved); the device's command steps that weapon's sight, which is saved;
        // weapon 2 shows its own sight, and weapon 1 again the one saved
        assertEquals("8", manager.sightView.sightText.getText().toString());
        command(18, 0, dev);
        command(18, 0, dev);
        assertEquals("4", manager.sightView.sightText.getText().toString());
        nameWeapon(2L);
        assertEquals("6", manager.sightView.sightText.getText().toString());
        nameWeapon(1L);
        assertEquals("4", manager.sightView.sightText.getText().toString());

        // QUICK SETTING pressed with the config's key LB (code 5): the macro import for that key
        CurrentConfigView view = CurrentConfigViewTest.openEditorFromLogo(manager);
        ShadowLooper.idleMainLooper();
        CurrentConfigViewTest.place(view, view.labelLB, 200, 300);
        OverlaySetup.tap(view.findViewById(R.id.ll_function_save_as));
        manager.saveConfigView.titleEdit.setText("mine");
        OverlaySetup.tap(manager.saveConfigView.findViewById(R.id.tv_ok));
        OverlaySetup.tap(manager.saveConfigView.findViewById(R.id.tv_ok_2));
        manager.hideOverlay(true);
        command(3, 5, dev);
        assertTrue(manager.isViewAdded(manager.macroImportView));
        assertEquals("LB", com.ixvivel.game.util.DeviceState.getInstance().deviceState.title);
        assertFalse(manager.macroImportView.keySelected);
        // its title names the key and what the window is for, its back button closes it
        assertEquals(java.util.Arrays.asList("LB key: import a macro", "Close"), java.util.Arrays.asList(
                ((android.widget.TextView) manager.macroImportView.findViewById(R.id.tv_title)).getText().toString(),
                ((android.widget.TextView) manager.macroImportView.findViewById(R.id.import_back)).getText().toString()));
        // it closes through its own back button; with a key of no binding (B, code 4) the
        // quick-select picker offers the config's keys
        View macros = manager.macroImportView;
        OverlaySetup.tap(macros.findViewById(R.id.import_back));
        assertFalse(manager.isViewAdded(macros));
        com.ixvivel.game.util.DeviceState.getInstance().deviceState = null;
        command(3, 4, dev);
        assertTrue(manager.isViewAdded(manager.stopKeyView));
        OverlaySetup.tap(manager.stopKeyView.findViewById(R.id.ic_lb));
        assertEquals("LB", com.ixvivel.game.util.DeviceState.getInstance().deviceState.title);
    }
}
