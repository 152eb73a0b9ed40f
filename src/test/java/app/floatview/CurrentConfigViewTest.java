package app.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.InputServerStandIn;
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
import org.robolectric.shadows.ShadowLooper;

/** C2-C4: the editor opens from the logo's menu, places, moves and deletes keys, saves, applies; property and macro windows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrentConfigViewTest {
    private static final String GAME = "com.sofunny.Sausage";
    private OverlayManager manager;

    @Before
    public void setUp() {
        manager = OverlaySetup.init(GAME);
        com.ixvivel.game.util.Version.getInstance().loadLocalVersion(manager.context); // as RaApplication does
        manager.start();
    }

    @Test
    @Config(application = com.ixvivel.game.RaApplication.class) // the app's start measures the screen the rect drags keep to
    public void keyPlacedInEditorIsSavedAsNewConfig() throws Exception {
        // Job C2: keys dragged from the GamePad's palette (LB is one of the pad's own keys), saved as new
        // after a turn through the driver and identify tabs (the weapons resource the device tab downloads has both)
        OverlaySetup.installWeapons();
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        assertTrue(view.findViewById(com.miracletek.game.R.id.tv_driver_mode_mapping).isShown()
                && view.findViewById(com.miracletek.game.R.id.tv_identify_mapping).isShown());
        View driverMode = view.findViewById(com.miracletek.game.R.id.ll_checkbox_driver_mode);
        assertFalse(driverMode.isShown()); // the key tab's, as it leaves it
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_driver_mode_mapping));
        assertTrue(view.closeButton.isShown() && view.findViewById(com.miracletek.game.R.id.other_mapping_hint).isShown()
                && driverMode.isShown());
        assertFalse(view.labelA.isShown());
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_identify_mapping));
        assertTrue(view.findViewById(com.miracletek.game.R.id.ll_identify_guide).isShown());
        // sight and figure modes are on at first, probe sight off: the sight mirror and squat areas show in colour
        int coloured = app.detect.ColorResources.getIdentifyColor(manager.context);
        assertEquals(coloured, ((MappingRectView) view.keyViews.get("V3")).titleView.getCurrentTextColor());
        assertEquals(coloured, ((MappingRectView) view.keyViews.get("V4")).titleView.getCurrentTextColor());
        assertNull(view.findMouseConfig("V7")); // the game's areas have no left probe
        // arm 1's rect view lies over its rect: a tap where it is drawn keeps its point, a drag moves it by the drag
        Point arm1 = view.findMouseConfig("V1").origin;
        float[] drawn = centre(view.keyViews.get("V1"));
        assertTrue(view.keyViews.get("V1").isShown() && near(drawn, arm1));
        drag(view, drawn, drawn);
        assertEquals(arm1, view.findMouseConfig("V1").origin);
        drag(view, drawn, new float[]{drawn[0] + 20, drawn[1] + 30});
        assertEquals(new Point(arm1.x + 20, arm1.y + 30), view.findMouseConfig("V1").origin);
        // a second area dragged in the same visit moves too: the palette stays hidden, no key is added
        java.util.Set<String> keys = new java.util.HashSet<>(view.keyViews.keySet());
        Point squat = view.findMouseConfig("V4").origin;
        float[] squatDrawn = centre(view.keyViews.get("V4"));
        drag(view, squatDrawn, new float[]{squatDrawn[0] + 30, squatDrawn[1] + 30});
        assertEquals(new Point(squat.x + 30, squat.y + 30), view.findMouseConfig("V4").origin);
        assertFalse(view.labelA.isShown());
        assertEquals(keys, view.keyViews.keySet());
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_key_mapping));
        assertTrue(view.labelA.isShown() && view.closeButton.isShown());
        assertFalse(view.findViewById(com.miracletek.game.R.id.ll_identify_guide).isShown());
        place(view, view.labelA, 60, 300);
        place(view, view.labelLB, 200, 300);
        assertTrue(view.keyViews.containsKey("A") && view.keyViews.containsKey("LB"));

        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_save_as));
        SaveConfigView dialog = manager.saveConfigView;
        // the form's buttons and its hint layer's read what they do; the confirm layer waits hidden,
        // and the hint layer's Hide hides it
        assertReads(dialog, com.miracletek.game.R.id.tv_ok, com.miracletek.game.R.string.next_step);
        assertReads(dialog, com.miracletek.game.R.id.tv_cancel, com.miracletek.game.R.string.cancel);
        assertReads(dialog, com.miracletek.game.R.id.tv_cancel_3, com.miracletek.game.R.string.cancel);
        assertReads(dialog, com.miracletek.game.R.id.tv_ok_3, com.miracletek.game.R.string.fv_save_hint_hide);
        assertFalse(dialog.coverLayout.isShown());
        OverlaySetup.tap(dialog.findViewById(com.miracletek.game.R.id.tv_ok_3));
        assertFalse(dialog.hintLayout.isShown());
        // a blank title is refused: the dialog stays open, its confirm layer (Save, Cancel) shown
        dialog.titleEdit.setText("  ");
        confirmSave(dialog);
        assertTrue(manager.isViewAdded(dialog));
        assertReads(dialog, com.miracletek.game.R.id.tv_ok_2, com.miracletek.game.R.string.save);
        assertReads(dialog, com.miracletek.game.R.id.tv_cancel_2, com.miracletek.game.R.string.cancel);
        dialog.titleEdit.setText("mine");
        confirmSave(dialog);
        assertNull(manager.saveConfigView);

        DbManager db = DbManager.getInstance();
        String device = DeviceState.getInstance().getConfigId();
        assertTrue(db.configExists(GAME, device, "mine"));
        int configId = db.resolveConfigId(device, DeviceState.getInstance().getDeviceName(), GAME);
        java.util.Map<String, Point> saved = new java.util.HashMap<>();
        for (MouseConfig key : db.getKeyInfos(configId)) saved.put(key.title, key.origin);
        assertEquals(view.findMouseConfig("A").origin, saved.get("A"));
        assertEquals(view.findMouseConfig("LB").origin, saved.get("LB"));
        assertEquals(view.findMouseConfig("V1").origin, saved.get("V1"));
        // packet 15 went out again: the in-app detector reads slot 1 in the moved V1 area (the
        // config's V1 rect scaled by V1's detectSize, centred on its new origin)
        MouseConfig v1 = view.findMouseConfig("V1");
        android.graphics.Rect area = com.ixvivel.game.device.WeaponDetectorClient.getInstance().getWeaponRect(0, v1.detectSize / 100f, 0);
        area.offsetTo(v1.origin.x - area.width() / 2, v1.origin.y - area.height() / 2);
        DeviceInfo.commandExecutor.submit(() -> null).get();
        assertEquals(area, app.detect.GameInputManager.getInstance().detector.bagRects[0]);
        // saved as again: the hint layer's Cancel closes the window; under the same title the confirm
        // layer's Save stores nothing and the layer stays, and its Cancel closes the window
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_save_as));
        OverlaySetup.tap(manager.saveConfigView.findViewById(com.miracletek.game.R.id.tv_cancel_3));
        assertNull(manager.saveConfigView);
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_save_as));
        dialog = manager.saveConfigView;
        dialog.titleEdit.setText("mine");
        confirmSave(dialog);
        assertTrue(manager.isViewAdded(dialog) && dialog.coverLayout.isShown());
        assertEquals(1, db.listConfigPairs(device, GAME).size());
        OverlaySetup.tap(dialog.findViewById(com.miracletek.game.R.id.tv_cancel_2));
        assertNull(manager.saveConfigView);

        // Job C4: the menu's config list; the row's Off disables the config for the device, a tap
        // on its name enables it, On enables and applies it
        OverlaySetup.tapLogo(manager);
        OverlaySetup.tapMenu(manager, com.miracletek.game.R.string.my_configs);
        android.widget.ListView list = (android.widget.ListView) ((overlay.FloatPanel) manager.currentPanel).content;
        assertTrue(manager.isViewAdded(manager.currentPanel));
        assertEquals(1, list.getAdapter().getCount());
        android.view.ViewGroup row = (android.view.ViewGroup) OverlaySetup.shownRow(list, 0);
        assertEquals("mine", ((android.widget.TextView) row.getChildAt(0)).getText().toString());
        String address = DeviceState.getInstance().getDeviceName();
        // and detection reads V1 where the config in force (none: the weapon config's own) puts it
        android.graphics.Rect unbound = com.ixvivel.game.device.WeaponDetectorClient.getInstance().getWeaponRect(0, -1f, 0);
        for (int button : new int[]{2, 0, 2, 1}) {
            OverlaySetup.tap(row.getChildAt(button));
            assertEquals(button == 2 ? -1 : configId, db.resolveConfigId(device, address, GAME));
            DeviceInfo.commandExecutor.submit(() -> null).get();
            assertEquals(button == 2 ? unbound : area, app.detect.GameInputManager.getInstance().detector.bagRects[0]);
        }
        // the back key closes the list's panel
        View panel = manager.currentPanel;
        panel.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(manager.isViewAdded(panel));

        // the menu exports the current config (its keys, not config 0's) into the import list
        OverlaySetup.tapLogo(manager);
        OverlaySetup.tapMenu(manager, com.miracletek.game.R.string.fv_menu_config_export);
        // its form names itself, and no shown text is a placeholder word
        assertEquals(manager.context.getString(com.miracletek.game.R.string.config_export),
                ((android.widget.TextView) manager.exportView.findViewById(com.miracletek.game.R.id.tv_title)).getText().toString());
        SettingsOverlayTest.assertNamed(manager.exportView);
        manager.exportView.nameEdit.setText("exported");
        OverlaySetup.tap(manager.exportView.findViewById(com.miracletek.game.R.id.tv_ok));
        assertEquals("exported", GameConfig.getInstance().getConfigs(GAME, device, true)[0].name);

        // Job C5: the menu also uploads one and shares one to the web service, where another user shares one
        // for the game; the import list's first open fetches the shared list and shows each config once
        Process web = com.ixvivel.game.WebStandIn.start();
        try {
            com.ixvivel.game.util.HttpHelper.postRequest(com.ixvivel.game.util.ApiUrls.buildConfigUrl(manager.context, device,
                    1080, 2340, GAME, true, null, false, false), null,
                    "{\"package\":\"" + GAME + "\",\"deviceName\":\"" + device + "\",\"name\":\"theirs\",\"keys\":[]}");
            for (String name : new String[]{"uploaded", "shared"}) {
                OverlaySetup.tapMenu(manager, name.equals("shared") ? com.miracletek.game.R.string.config_share
                        : com.miracletek.game.R.string.config_upload);
                com.ixvivel.game.floatview.ConfigExportView form = manager.exportView;
                form.nameEdit.setText(name);
                OverlaySetup.tap(form.findViewById(com.miracletek.game.R.id.tv_ok));
                OverlaySetup.await(() -> form.progressDialog == null);
            }
            // the share's way to pass the link on, which the user cancels: the spinner shown meanwhile takes
            // no touch from the choices and goes with them
            android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < types.getListView().getCount(); i++) {
                View type = OverlaySetup.shownRow(types.getListView(), i);
                OverlaySetup.assertOnScreen(type, type.getWidth() / 2f, type.getHeight() / 2f);
            }
            OverlaySetup.tap(types.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
            for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                assertFalse("a spinner stays: " + window, window instanceof android.widget.ProgressBar && window.isShown());
            }
            OverlaySetup.tapMenu(manager, com.miracletek.game.R.string.fv_menu_config_import);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the pull-down header's animation
            OverlaySetup.await(() -> !GameConfig.getInstance().isFetchStale(GAME));
        } finally {
            com.ixvivel.game.WebStandIn.stop(web);
        }
        androidx.recyclerview.widget.RecyclerView imports = manager.pendingView.findViewById(com.miracletek.game.R.id.list);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < imports.getAdapter().getItemCount(); i++) {
            titles.add(((android.widget.TextView) com.ixvivel.game.device.DeviceScreensSetup.row(imports, i)
                    .findViewById(com.miracletek.game.R.id.title)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("exported", "shared", "uploaded", "theirs"), titles);
        // its back, a stored row's delete and the shared list's row say what they are
        String back = OverlaySetup.shownText(manager.pendingView.findViewById(com.miracletek.game.R.id.import_back));
        String delete = OverlaySetup.shownText(com.ixvivel.game.device.DeviceScreensSetup.row(imports, 0).findViewById(com.miracletek.game.R.id.delete));
        assertEquals(java.util.Arrays.asList(manager.context.getString(com.miracletek.game.R.string.fv_import_back),
                manager.context.getString(com.miracletek.game.R.string.delete_config),
                manager.context.getString(com.miracletek.game.R.string.fv_import_downloaded)), java.util.Arrays.asList(back, delete,
                OverlaySetup.shownText(com.ixvivel.game.device.DeviceScreensSetup.row(imports, 3).findViewById(com.miracletek.game.R.id.downloaded))));
        // the back key closes the list's panel
        panel = manager.currentPanel;
        panel.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(manager.isViewAdded(panel));

        // the menu lies over the editor: the user closes it (the toast over it takes no touch)
        OverlaySetup.tapMenu(manager, com.miracletek.game.R.string.fv_menu_close);
        OverlaySetup.tap(view.closeButton);
        assertNull(manager.currentConfigView);
        assertTrue(manager.isViewAdded(manager.logoView));
        // reopened, the saved V1 lies where it is drawn: a tap keeps its point
        view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_identify_mapping));
        drawn = centre(view.keyViews.get("V1"));
        drag(view, drawn, drawn);
        assertEquals(new Point(arm1.x + 20, arm1.y + 30), view.findMouseConfig("V1").origin);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void editorLaysOutDefaultKeysAndAnchorsThatMacroTextFinds() throws Exception {
        // Job C2/C4 on a phone held landscape, as the game runs: the first layout adds the joystick
        // and the MOBA anchors; saved, "12A" parses to 3 steps
        String game = "com.tencent.lolm";
        manager = OverlaySetup.init(game);
        manager.start();
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        DeviceInfo screen = DeviceInfo.getInstance(); // as RaApplication sets it: portrait sides, turned
        screen.screenWidth = 411;
        screen.screenHeight = 891;
        screen.screenRotation = ((android.view.WindowManager) manager.context.getSystemService("window")).getDefaultDisplay().getRotation();
        screen.joystickAreaSize = 205;
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        assertTrue(view.keyViews.containsKey("JOYSTICK"));
        assertAtPoint(view, "JOYSTICK");
        // Job C3: a tap expands the joystick; its up arrow dragged up grows the radius shown, which the key takes
        tapKey(view, "JOYSTICK");
        ShadowLooper.idleMainLooper();
        JoystickMappingView stick = (JoystickMappingView) view.keyViews.get("JOYSTICK");
        float[] up = centre(stick.upIcon);
        int shown = stick.pressIcon.getWidth() / 2;
        touch(view, MotionEvent.ACTION_DOWN, up[0], up[1]);
        touch(view, MotionEvent.ACTION_MOVE, up[0], up[1] - 100);
        ShadowLooper.idleMainLooper();
        touch(view, MotionEvent.ACTION_UP, up[0], up[1] - 100);
        ShadowLooper.idleMainLooper();
        int radius = stick.pressIcon.getWidth() / 2;
        assertTrue(radius > shown);
        assertEquals(radius, view.findMouseConfig("JOYSTICK").joystickRadius);
        assertTrue(view.keyViews.containsKey(MacroBuilder.keyTitle(0)));
        // the macro anchors' tab and back: the editor and its palette stay
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_macro_anchor_mapping));
        ShadowLooper.idleMainLooper();
        assertTrue(view.closeButton.isShown() && view.keyViews.get(MacroBuilder.keyTitle(0)).isShown());
        // each anchor's view lies over its rect; a drag moves it by the drag
        for (int i = 0; i < MacroBuilder.keyCount(game); i++) assertAtPoint(view, MacroBuilder.keyTitle(i));
        String anchor = MacroBuilder.keyTitle(3);
        Point was = view.findMouseConfig(anchor).origin;
        float[] at = centre(view.keyViews.get(anchor));
        drag(view, at, new float[]{at[0] - 40, at[1] + 30});
        Point moved = view.findMouseConfig(anchor).origin;
        assertTrue(near(new float[]{was.x - 40, was.y + 30}, moved));
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_key_mapping));
        assertTrue(view.labelA.isShown() && view.findViewById(com.miracletek.game.R.id.ll_function_save_as).isShown());

        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_save_as));
        manager.saveConfigView.titleEdit.setText("moba");
        confirmSave(manager.saveConfigView);
        assertEquals(3, MacroBuilder.parseMacro(game, "12A").size());
        DeviceState state = DeviceState.getInstance();
        for (MouseConfig key : DbManager.getInstance().getKeyInfos(
                DbManager.getInstance().resolveConfigId(state.getConfigId(), state.getDeviceName(), game))) {
            if ("JOYSTICK".equals(key.title)) assertEquals(radius, key.joystickRadius);
            if (anchor.equals(key.title)) assertEquals(moved, key.origin);
        }

        // Job C3: a double tap on the joystick opens its window, whose stop-key pickers stay
        // hidden until a stop key is added
        assertTrue(view.keyViews.get("JOYSTICK").isShown());
        for (int i = 0; i < 4 && manager.joystickView == null; i++) {
            float[] c = centre(view.keyViews.get("JOYSTICK"));
            touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
            touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
        }
        ShadowLooper.idleMainLooper();
        JoystickPropertyView joystick = manager.joystickView;
        assertTrue(joystick.isShown());
        assertFalse(joystick.findViewById(com.miracletek.game.R.id.rl_stopkey_grid).isShown());
        assertFalse(joystick.findViewById(com.miracletek.game.R.id.rl_stopkey_grid2).isShown());
        // and so do the picker's keys (the pad's key row, its cancel, the mouse's key grid): no stray tap sets a key
        java.util.List<String> pickerKeys = new java.util.ArrayList<>();
        for (int key : new int[]{com.miracletek.game.R.id.ic_a, com.miracletek.game.R.id.ic_b, com.miracletek.game.R.id.ic_lb,
                com.miracletek.game.R.id.ic_lt, com.miracletek.game.R.id.ic_h, com.miracletek.game.R.id.ic_m, com.miracletek.game.R.id.ic_ext1,
                com.miracletek.game.R.id.btn_cancel, com.miracletek.game.R.id.rl_keymouse_key_grid}) {
            if (joystick.findViewById(key).isShown()) pickerKeys.add(manager.context.getResources().getResourceEntryName(key));
        }
        assertEquals("[]", pickerKeys.toString());
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.add_stop_key));
        assertTrue(joystick.findViewById(com.miracletek.game.R.id.rl_stopkey_grid).isShown());

        // Job C4: for this MOBA game a key's macro panel filters its import list by hero; the filter's row is named
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.tv_cancel));
        place(view, view.labelA, 200, 300);
        PropertyView property = openProperty(view, "A");
        androidx.recyclerview.widget.RecyclerView modes = property.findViewById(com.miracletek.game.R.id.listview_1);
        // the mouse's simple mapping, chosen on an earlier day, stays stored while this pad (no mouse) is used
        GameSettings.getInstance().preferences.edit().putBoolean("simple_mapping_key", true).apply();
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(modes, 2)); // list 1's macro row
        // its stop-key picker's keys (the pad's key row, its cancel, the mouse's key grid) stay hidden with the picker until Add
        int[] picker = {com.miracletek.game.R.id.ic_a, com.miracletek.game.R.id.ic_b, com.miracletek.game.R.id.ic_lb, com.miracletek.game.R.id.ic_lt,
                com.miracletek.game.R.id.ic_h, com.miracletek.game.R.id.ic_m, com.miracletek.game.R.id.ic_ext1, com.miracletek.game.R.id.btn_cancel,
                com.miracletek.game.R.id.ll_keymouse_key_select, com.miracletek.game.R.id.rl_keymouse_key_grid};
        View macro = property.scrollFreeLayout.getChildAt(0);
        assertPickerOnlyAfterAdd(macro, "ic_a", picker);
        // a pad key the input server reports while the pad's picker is open leaves it open, as it was
        OverlaySetup.tap(macro.findViewById(com.miracletek.game.R.id.add_stop_key));
        pressDeviceKey(3);
        ShadowLooper.idleMainLooper();
        assertTrue(macro.findViewById(com.miracletek.game.R.id.ic_a).isShown());
        OverlaySetup.tap(macro.findViewById(com.miracletek.game.R.id.btn_cancel));
        // its Paste opens a dialog whose skill buttons and Backspace each show whole, to be tapped
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.btn_paste_macro));
        android.app.AlertDialog paste = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        int[] pasteKeys = {com.miracletek.game.R.id.btn_skill1, com.miracletek.game.R.id.btn_skill2, com.miracletek.game.R.id.btn_skill3,
                com.miracletek.game.R.id.btn_skill4, com.miracletek.game.R.id.btn_skill5, com.miracletek.game.R.id.btn_skill6,
                com.miracletek.game.R.id.btn_backspace};
        java.util.List<String> squeezed = new java.util.ArrayList<>();
        for (int key : pasteKeys) {
            android.widget.TextView button = paste.findViewById(key);
            if (button.getHeight() < button.getMinimumHeight()) squeezed.add(button.getText() + " " + button.getWidth() + "x" + button.getHeight());
        }
        assertEquals("[]", squeezed.toString());
        for (int key : pasteKeys) assertTrue(OverlaySetup.tap(paste.findViewById(key)));
        OverlaySetup.tap(paste.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.btn_import_macro));
        android.widget.TextView filter = property.findViewById(com.miracletek.game.R.id.filterLayout);
        assertTrue(filter.isShown());
        assertEquals(manager.context.getString(com.miracletek.game.R.string.fv_macro_hero_filter), filter.getText().toString());
    }

    /** The save dialog's OK, then its confirm layer's OK. */
    private static void confirmSave(SaveConfigView dialog) {
        OverlaySetup.tap(dialog.findViewById(com.miracletek.game.R.id.tv_ok));
        OverlaySetup.tap(dialog.findViewById(com.miracletek.game.R.id.tv_ok_2));
    }

    /** The window's button is shown and reads this word. */
    private void assertReads(View window, int id, int word) {
        assertEquals(manager.context.getString(word), OverlaySetup.shownText(window.findViewById(id)));
    }

    /** A user's touch on the editor's window, which hands it to the view under it. */
    private static void touch(CurrentConfigView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The key's view shows centred at the key's stored point (a key's 48 px view sits in its 60 px pressed box). */
    private static void assertAtPoint(CurrentConfigView view, String key) {
        assertTrue(near(centre(view.keyViews.get(key)), view.findMouseConfig(key).origin));
    }

    private static boolean near(float[] c, Point p) {
        return Math.abs(c[0] - p.x) <= 6 && Math.abs(c[1] - p.y) <= 6;
    }

    /** A tap on the logo opens the main menu; its first entry opens the editor. */
    private CurrentConfigView openEditorFromLogo() {
        return openEditorFromLogo(manager);
    }

    public static CurrentConfigView openEditorFromLogo(OverlayManager manager) {
        OverlaySetup.tapLogo(manager);
        OverlaySetup.tapMenu(manager, com.miracletek.game.R.string.fv_menu_key_mapping);
        assertTrue(manager.isViewAdded(manager.currentConfigView));
        return manager.currentConfigView;
    }

    /** The device models RaApplication loads at start, and a device of this model as the chosen one. */
    private com.ixvivel.game.util.Device.DeviceEntry chosenDevice(String model) throws Exception {
        com.ixvivel.game.util.Device device = com.ixvivel.game.util.Device.getInstance();
        device.context = manager.context;
        device.configs = new com.google.gson.Gson().fromJson(new java.io.InputStreamReader(
                manager.context.getAssets().open("devices/config.json")), com.ixvivel.game.util.Device.DeviceConfig[].class);
        com.ixvivel.game.util.Device.DeviceEntry entry = device.allocateEntry(0, model);
        DeviceState.getInstance().deviceIndex = entry.id;
        return entry;
    }

    /** A key of the current device pressed: the input server's HANDLE_ACTION 23 with its code. */
    private void pressDeviceKey(int code) {
        Intent press = new Intent("com.ixvivel.input.api.action.HANDLE_ACTION");
        press.putExtra("com.ixvivel.input.api.extra.ACTION_NAME", 23);
        press.putExtra("com.ixvivel.input.api.extra.DEV_ID", DeviceState.getInstance().deviceIndex);
        press.putExtra("com.ixvivel.input.api.extra.ACTION_DATA", code);
        manager.context.sendBroadcast(press);
    }

    /** The window's own OK and Cancel read the app's words, are 48 dp and lie clear of the logo where it starts. */
    private static void assertOwnOkCancel(OverlayManager manager, View window) {
        android.widget.TextView ok = window.findViewById(com.miracletek.game.R.id.tv_ok), cancel = window.findViewById(com.miracletek.game.R.id.tv_cancel);
        assertEquals(manager.context.getString(android.R.string.ok), ok.getText().toString());
        assertEquals(manager.context.getString(com.miracletek.game.R.string.cancel), cancel.getText().toString());
        float dp = manager.context.getResources().getDisplayMetrics().density;
        for (View button : new View[]{ok, cancel}) {
            assertTrue(button.getWidth() >= 48 * dp && button.getHeight() >= 48 * dp && !android.graphics.Rect.intersects(onScreen(button), onScreen(manager.logoView)));
        }
    }

    private static android.graphics.Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void drag(CurrentConfigView view, float[] from, float[] to) {
        touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(view, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
        touch(view, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** A user's drag of a palette key onto the screen places it there. */
    public static void place(CurrentConfigView view, View paletteKey, float x, float y) {
        drag(view, centre(paletteKey), new float[]{x, y});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paletteKeysArePlacedMovedAndDeletedAndCloseOffersToSave() throws Exception {
        // Job C2: with a GamePad, keys dragged from its palette are placed; a key the pad sends
        // meanwhile is no editor input; of two keys in one row the touched one moves and, dropped
        // on the recycle button, is deleted; closing with that unsaved change offers the save dialog,
        // which saves the keys
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        place(view, view.labelA, 60, 300);
        place(view, view.labelB, 200, 300);
        assertTrue(view.keyViews.containsKey("A") && view.keyViews.containsKey("B"));
        // each lies where it was dropped
        float[] a = centre(view.keyViews.get("A"));
        assertTrue(Math.abs(a[0] - 60) < view.keyViews.get("A").getWidth() / 2f
                && Math.abs(a[1] - 300) < view.keyViews.get("A").getHeight() / 2f);
        assertAtPoint(view, "A");
        assertAtPoint(view, "B");

        pressDeviceKey(3);
        ShadowLooper.idleMainLooper();

        float[] b = centre(view.keyViews.get("B"));
        Point bOrigin = view.findMouseConfig("B").origin;
        float aX = view.keyViews.get("A").getX();
        Point aOrigin = new Point(view.findMouseConfig("A").origin);
        // a tap off the keys first, in the editor's lower band, so the next press on B is no double tap
        touch(view, MotionEvent.ACTION_DOWN, 1, 800);
        touch(view, MotionEvent.ACTION_UP, 1, 800);
        drag(view, b, new float[]{b[0] + 40, b[1] + 60});
        assertEquals(aX, view.keyViews.get("A").getX(), 0f);
        assertEquals(aOrigin, view.findMouseConfig("A").origin);
        float[] moved = centre(view.keyViews.get("B"));
        assertEquals(b[0] + 40, moved[0], 1f);
        assertEquals(b[1] + 60, moved[1], 1f);
        assertEquals(new Point(bOrigin.x + 40, bOrigin.y + 60), view.findMouseConfig("B").origin);
        assertAtPoint(view, "B");

        touch(view, MotionEvent.ACTION_DOWN, 1, 800);
        touch(view, MotionEvent.ACTION_UP, 1, 800);
        drag(view, moved, centre(view.hideButton));
        assertFalse(view.keyViews.containsKey("B"));
        assertFalse(view.bindings.stream().anyMatch(k -> "B".equals(k.title)));
        assertTrue(view.bindings.stream().anyMatch(k -> "A".equals(k.title)));

        // the palette's combination key opens the two-key picker, whose cancel drops the placeholder
        place(view, view.buttonCombination, 400, 300);
        KeyCombinationView picker = manager.combinationKeyView;
        assertTrue(manager.isViewAdded(picker));
        // the buttons by its two key grids say which picker they close
        assertEquals(java.util.Arrays.asList(manager.context.getString(com.miracletek.game.R.string.fv_combination_close_key1),
                manager.context.getString(com.miracletek.game.R.string.fv_combination_close_key2)), java.util.Arrays.asList(
                OverlaySetup.shownText(picker.findViewById(com.miracletek.game.R.id.btn_key1_cancel)),
                OverlaySetup.shownText(picker.findViewById(com.miracletek.game.R.id.btn_key2_cancel))));
        OverlaySetup.tap(picker.findViewById(com.miracletek.game.R.id.tv_cancel));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isViewAdded(picker));
        assertFalse(view.keyViews.containsKey("combination"));

        Point aPlaced = new Point(view.findMouseConfig("A").origin);
        OverlaySetup.tap(view.closeButton);
        SaveConfigView dialog = manager.saveConfigView;
        assertTrue(manager.isViewAdded(dialog));
        assertTrue(manager.isViewAdded(view));
        // no config is stored yet: saved under a title and confirmed, the keys are a new config
        // and the editor closes
        dialog.titleEdit.setText("mine");
        OverlaySetup.tap(dialog.findViewById(com.miracletek.game.R.id.tv_ok));
        OverlaySetup.tap(dialog.findViewById(com.miracletek.game.R.id.tv_ok_2));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isViewAdded(dialog));
        assertNull(manager.currentConfigView);
        DeviceState state = DeviceState.getInstance();
        java.util.Map<String, Point> saved = new java.util.HashMap<>();
        for (MouseConfig key : DbManager.getInstance().getKeyInfos(
                DbManager.getInstance().resolveConfigId(state.getConfigId(), state.getDeviceName(), GAME))) {
            saved.put(key.title, key.origin);
        }
        assertEquals(aPlaced, saved.get("A"));
        assertFalse(saved.containsKey("B"));

        // reopened, A shows at its point; dragged near the top of the screen, its point moves by the drag
        view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        assertAtPoint(view, "A");
        float[] from = centre(view.keyViews.get("A"));
        drag(view, from, new float[]{from[0] + 20, 20});
        assertEquals(new Point(aPlaced.x + 20, aPlaced.y + (int) (20 - from[1])), view.findMouseConfig("A").origin);
        assertAtPoint(view, "A");
    }

    @Test
    public void simpleModeAddsThePressedDeviceKeyAfterADrag() throws Exception {
        // Job C2: in simple mode a key pressed on the device is added by "add", also after a
        // drag, and the editor stays open with the new key
        chosenDevice("Mouse");
        CurrentConfigView view = openEditorFromLogo();
        // the key grid's page labels (before and after the next page is turned to), its switch to the press-a-key panel,
        // then that panel's add, its single / two-key modes and its switch back to the grid, say what they do
        ShadowLooper.idleMainLooper();
        java.util.List<String> said = new java.util.ArrayList<>();
        java.util.function.IntConsumer read = id -> { // a square with no word reads null
            View shown = view.findViewById(id);
            said.add(shown instanceof android.widget.TextView ? OverlaySetup.shownText((android.widget.TextView) shown) : null);
        };
        int[] grid = {com.miracletek.game.R.id.tv_keymouse_mapping_left, com.miracletek.game.R.id.tv_keymouse_mapping_right};
        for (int turn = 0; turn < 2; turn++) {
            java.util.Arrays.stream(grid).forEach(read);
            OverlaySetup.tap(view.findViewById(grid[1 - turn]));
        }
        read.accept(com.miracletek.game.R.id.im_keymouse_mapping_switch);
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.im_keymouse_mapping_switch));
        java.util.stream.IntStream.of(com.miracletek.game.R.id.tv_keymouse_mapping_add, com.miracletek.game.R.id.tv_keymouse_mapping_left2,
                com.miracletek.game.R.id.tv_keymouse_mapping_right2, com.miracletek.game.R.id.im_keymouse_mapping_switch2).forEach(read);
        android.content.Context c = manager.context;
        assertEquals(java.util.Arrays.asList("This page of keys", "Next page of keys", "Previous page of keys", "This page of keys",
                "Press a key", c.getString(com.miracletek.game.R.string.fv_mapping_add_key), c.getString(com.miracletek.game.R.string.fv_weapon_key_single),
                c.getString(com.miracletek.game.R.string.fv_weapon_key_combination), "Key grid"), said);
        // the mouse's M3 (its key 50) pressed and added; the add folds the key panel, tapped open again
        ShadowLooper.idleMainLooper();
        pressDeviceKey(50);
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(view.countText);
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(view.hideButton);
        float[] m3 = centre(view.keyViews.get("M3"));
        drag(view, m3, new float[]{m3[0] + 30, m3[1] + 30});

        pressDeviceKey(37);
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(view.countText);
        ShadowLooper.idleMainLooper();

        // "add" folds the key panel away; it neither closes the editor nor asks to save
        assertTrue(manager.isViewAdded(view));
        assertNull(manager.saveConfigView);
        assertEquals(1, view.displayMode);
        assertTrue(view.keyViews.containsKey("WHEELUP"));
        assertEquals("WHEELUP", view.bindings.get(view.bindings.size() - 1).title);
        // the key panel opened again, the "press a key" panel's square goes back to the key grid; the keys placed stay shown
        OverlaySetup.tap(view.hideButton);
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.im_keymouse_mapping_switch2));
        assertEquals("[active_layout, rl_keymouse_mapping_grid_main]", shownIds(view, com.miracletek.game.R.id.active_layout,
                com.miracletek.game.R.id.rl_keymouse_mapping_grid_main, com.miracletek.game.R.id.rl_keymouse_mapping_grid_main2).toString());
    }

    /** The input server (its stand-in) the activated app connects to. */
    private InputServerStandIn activated() throws Exception {
        InputServerStandIn server = new InputServerStandIn();
        DeviceInfo info = DeviceInfo.getInstance();
        info.context = manager.context;
        info.serverPort = server.server.getLocalPort();
        info.connect(true);
        OverlaySetup.await(info::isConnected);
        return server;
    }

    @Test
    public void driverTabShowsTheDrivingKeysAndApplyGivesTheServerTheirPoints() throws Exception {
        // Job C2's driver tab in activated mode: the game's driving keys (of its weapons resource)
        // are placed when the editor loads and shown on the driver tab, where they are dragged;
        // apply gives the input server the points of up, down, left and right (packet 35)
        OverlaySetup.installWeapons();
        InputServerStandIn server = activated();
        chosenDevice("GamePad");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_driver_mode_mapping));
        ShadowLooper.idleMainLooper();
        // the pad's keys with the ids of the driving keys: JOYSTICK, M, A, B, LB and LT
        assertEquals(6, view.entryMap.size());
        com.ixvivel.input.api.WeaponConfig.DriverInfo driver = com.ixvivel.game.device.WeaponDetectorClient.getInstance().weaponConfig.drivers[0];
        java.util.List<Point> points = java.util.Arrays.asList(driver.accelerate, driver.brake, driver.up, driver.down,
                driver.left, driver.right, driver.off, driver.horn);
        for (View key : view.entryMap.values()) {
            assertTrue(key.isShown() && points.stream().anyMatch(p -> near(centre(key), p)));
        }
        float[] a = centre(view.entryMap.get("A"));
        assertEquals(120f, a[0], 1f);
        assertFalse(view.labelA.isShown());
        // the driver mode's box, within its row, turns the game's mode over, and back (the game's row outlives the test)
        boolean driverMode = GameSettings.isDriverMode();
        View driverBox = view.findViewById(com.miracletek.game.R.id.checkbox_driver_mode);
        OverlaySetup.tap(driverBox);
        assertEquals(!driverMode, GameSettings.isDriverMode());
        OverlaySetup.tap(driverBox);
        assertEquals(driverMode, GameSettings.isDriverMode());
        // the pad's A (the down key) dragged 30 px right; on the identify tab V1 dragged too
        drag(view, a, new float[]{a[0] + 30, a[1]});
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_identify_mapping));
        float[] v1 = centre(view.keyViews.get("V1"));
        drag(view, v1, new float[]{v1[0] + 20, v1[1] + 30});
        android.graphics.Rect area = com.ixvivel.game.device.WeaponDetectorClient.getInstance().getWeaponRect(0, view.findMouseConfig("V1").detectSize / 100f, 0);
        area.offsetTo(view.findMouseConfig("V1").origin.x - area.width() / 2, view.findMouseConfig("V1").origin.y - area.height() / 2);

        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_apply));
        // packet 15 again, slot 1 in the moved V1 area
        OverlaySetup.await(() -> server.packets.stream().anyMatch(p -> p instanceof input.protocol.RenderSettings
                && area.equals(((input.protocol.RenderSettings) p).bagRectA)));
        OverlaySetup.await(() -> server.packets.stream().anyMatch(p -> p instanceof input.protocol.KeyPointMessage
                && ((input.protocol.KeyPointMessage) p).index == 12));
        server.server.close();
        input.protocol.KeyPointMessage down = (input.protocol.KeyPointMessage) server.packets.stream().filter(p ->
                p instanceof input.protocol.KeyPointMessage && ((input.protocol.KeyPointMessage) p).index == 12).findFirst().get();
        assertEquals(new android.graphics.PointF(150, 200), down.point);
    }

    @Test
    public void applySendsTheBoundConfigToADeviceWithAMac() throws Exception {
        // Job C2: apply saves the keys, binds them to the device and sends them to it; the device
        // is known by its MAC, which differs from its link address
        InputServerStandIn server = activated();
        long deadline = System.currentTimeMillis() + 60_000;
        com.ixvivel.game.util.Device.DeviceEntry entry = chosenDevice("Mouse");
        // a paired device has its name on the adapter before the client may connect to its address
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("11:22:33:44:55:66")).setName("Mouse");
        entry.address = "11:22:33:44:55:66";
        entry.mac = "AA:BB:CC:DD:EE:FF";
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        place(view, gridKey(view, "M3"), 200, 300);
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_apply));
        ShadowLooper.idleMainLooper();

        // the mapping frame's key: M3's code 50, x 200 and y 300 little endian, type 0
        byte[] key = {50, (byte) 200, 0, 44, 1, 0};
        boolean sent = false;
        while (!sent && System.currentTimeMillis() < deadline) {
            sent = contains(server.sentToDevices(), key);
            Thread.sleep(20);
        }
        server.server.close();
        assertTrue(sent);
        // the editor's MOUSE key (code 56) also sent the device its mouse factors (type 0x0B)
        assertTrue(server.frames.stream().anyMatch(f -> f[0] == 0x0B));
        assertNull(manager.currentConfigView);
    }

    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void propertyWindowOkWritesTheKeyAndCloseThenOffersToSave() throws Exception {
        // Job C3: a palette key placed and saved; a double tap opens its property window, OK
        // writes the style to the key (a shadow key's to its page), and closing the editor then offers to save that change; the
        // save sends it on: without activation the pad itself gets the mapping frame (A is key 3)
        com.ixvivel.game.util.Device.DeviceEntry pad = OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        place(view, view.labelA, 200, 300);
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.ll_function_save_as));
        manager.saveConfigView.titleEdit.setText("mine");
        confirmSave(manager.saveConfigView);
        ShadowLooper.idleMainLooper();
        assertFalse(view.modified);

        PropertyView property = openProperty(view, "A");
        ShadowLooper.idleMainLooper();
        SettingsOverlayTest.assertNamed(property); // no shown text is a placeholder word (the mouse rows stay hidden without a mouse)
        assertFalse(property.findViewById(com.miracletek.game.R.id.checkbox_mouse_right_drop).isShown());
        // the FPS assist box reads its word in its row, and a tap on the box turns the key's assist over
        View fpsAssist = property.findViewById(com.miracletek.game.R.id.checkbox_c);
        assertEquals(manager.context.getString(com.miracletek.game.R.string.fv_property_fps_assist), ((android.widget.TextView)
                ((android.view.ViewGroup) fpsAssist.getParent()).getChildAt(0)).getText().toString());
        // the shot sliders each read, shown above their number, the setting they set
        java.util.List<String> shotWords = new java.util.ArrayList<>();
        for (int bar : new int[]{com.miracletek.game.R.id.seekbar_2, com.miracletek.game.R.id.seekbar_3, com.miracletek.game.R.id.seekbar_4}) {
            View word = SettingsOverlayTest.before(SettingsOverlayTest.before(property.findViewById(bar)));
            shotWords.add(word instanceof android.widget.TextView && word.isShown() ? ((android.widget.TextView) word).getText().toString() : null);
        }
        assertEquals(java.util.Arrays.asList(manager.context.getString(com.miracletek.game.R.string.property_setting_fps_shoot_count),
                manager.context.getString(com.miracletek.game.R.string.property_setting_fps_shoot_range_left),
                manager.context.getString(com.miracletek.game.R.string.property_setting_fps_shoot_range_right)), shotWords);
        // the continue row (hidden for this key) holds the key's taps per second beside its word
        android.widget.TextView speed = property.findViewById(com.miracletek.game.R.id.rl_continue).findViewById(com.miracletek.game.R.id.value);
        assertEquals(new java.text.DecimalFormat("0.0").format(view.findMouseConfig("A").sensitivity / 10.0f), speed.getText().toString());
        // the gyroscope's start key "Add" opens the start-key panel, whose cancel reads Cancel and closes it
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.gyroscope_fps_add_start_key));
        View startKeys = manager.startKeyView;
        assertEquals(manager.context.getString(com.miracletek.game.R.string.cancel),
                OverlaySetup.shownText(startKeys.findViewById(com.miracletek.game.R.id.btn_gyroscope_fps_cancel)));
        OverlaySetup.tap(startKeys.findViewById(com.miracletek.game.R.id.btn_gyroscope_fps_cancel));
        assertNull(manager.startKeyView);
        int fps = view.findMouseConfig("A").fpsStyle;
        OverlaySetup.tap(fpsAssist);
        // the style list's row for "release"
        OverlaySetup.tap(styleRow(property, 3));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.tv_ok));
        ShadowLooper.idleMainLooper();
        assertNull(manager.propertyView);
        assertFalse(manager.isViewAdded(property));
        assertEquals(3, view.findMouseConfig("A").touchStyle);
        assertEquals(1 - fps, view.findMouseConfig("A").fpsStyle);
        // A dragged again is its shadow key A:1, whose window's OK writes its style ("press") to that page
        place(view, view.labelA, 300, 300);
        property = openProperty(view, "A:1");
        OverlaySetup.tap(styleRow(property, 2));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.tv_ok));
        assertFalse(manager.isViewAdded(property));
        assertEquals(2, view.findMouseConfig("A").pages.get(0).flags);
        // the joystick's window: its lowest settings, scrolled to, and its OK write the key; its Cancel closes it
        MouseConfig stick = view.findMouseConfig("JOYSTICK");
        int steps = stick.joystickNavigateSteps, keep = stick.joystickKeepPressingMode;
        JoystickPropertyView joystick = openWindow(view, "JOYSTICK", () -> manager.joystickView);
        // its OK and Cancel read the app's words, tap-sized, clear of the logo where it starts; its
        // keep-pressing row names its setting, and no shown text is a placeholder word
        assertOwnOkCancel(manager, joystick);
        assertEquals(manager.context.getString(com.miracletek.game.R.string.property_setting_joystick_keep_pressing), ((android.widget.TextView) ((android.view.ViewGroup)
                joystick.findViewById(com.miracletek.game.R.id.ll_checkbox_keep_pressing_mode)).getChildAt(0)).getText().toString());
        SettingsOverlayTest.assertNamed(joystick);
        // each of its six sliders reads, shown above its number, the setting it sets
        java.util.List<String> sliderWords = new java.util.ArrayList<>();
        for (int bar : new int[]{com.miracletek.game.R.id.seekbar_1, com.miracletek.game.R.id.seekbar_2, com.miracletek.game.R.id.seekbar_3,
                com.miracletek.game.R.id.seekbar_4, com.miracletek.game.R.id.seekbar_5, com.miracletek.game.R.id.seekbar_6}) {
            View word = SettingsOverlayTest.before(SettingsOverlayTest.before(joystick.findViewById(bar)));
            sliderWords.add(word.isShown() ? ((android.widget.TextView) word).getText().toString() : null);
        }
        android.content.Context c = manager.context;
        assertEquals(java.util.Arrays.asList(c.getString(com.miracletek.game.R.string.fv_joystick_radius),
                c.getString(com.miracletek.game.R.string.fv_joystick_delay), c.getString(com.miracletek.game.R.string.fv_joystick_radius_percent),
                c.getString(com.miracletek.game.R.string.fv_joystick_switch_percent), c.getString(com.miracletek.game.R.string.fv_joystick_navigate_time),
                c.getString(com.miracletek.game.R.string.fv_joystick_navigate_steps)), sliderWords);
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.btn_plus_6));
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.checkbox_keep_pressing_mode)); // its box, within its row
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.tv_ok));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isViewAdded(joystick));
        assertEquals(steps + 1, view.findMouseConfig("JOYSTICK").joystickNavigateSteps);
        assertEquals(1 - keep, view.findMouseConfig("JOYSTICK").joystickKeepPressingMode);
        joystick = openWindow(view, "JOYSTICK", () -> manager.joystickView);
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.tv_cancel));
        assertNull(manager.joystickView);
        assertFalse(manager.isViewAdded(joystick));

        OverlaySetup.tap(view.closeButton);
        assertTrue(manager.isViewAdded(manager.saveConfigView));
        assertTrue(manager.isViewAdded(view));
        Point origin = view.findMouseConfig("A").origin;
        byte[] keyA = {3, (byte) origin.x, (byte) (origin.x >> 8), (byte) origin.y, (byte) (origin.y >> 8)};
        android.bluetooth.BluetoothGatt gatt = ((app.detect.WriteScheduler) app.detect.GameInputManager.getInstance().findDevice(pad.id)).gatt;
        confirmSave(manager.saveConfigView);
        OverlaySetup.await(() -> {
            byte[] written = org.robolectric.Shadows.shadowOf(gatt).getLatestWrittenBytes();
            return written != null && written[2] == 0x0C && contains(written, keyA);
        });
        // the shadow key's page is saved with its style
        DeviceState state = DeviceState.getInstance();
        MouseConfig savedA = DbManager.getInstance().getKeyInfos(DbManager.getInstance().resolveConfigId(state.getConfigId(),
                state.getDeviceName(), GAME)).stream().filter(k -> "A".equals(k.title)).findFirst().get();
        assertEquals(2, savedA.pages.get(0).flags);
    }

    @Test
    public void panelBoxesAndKeyStylesShowTheWordOfWhatTheySet() throws Exception {
        // Job C2/C3: the mode boxes the editor shows on its driver and identify tabs, and the boxes and
        // the weapon choice of a key's MOBA joystick and weapon switch styles, each read beside them the
        // name of the setting their row turns (as the setting's own reminder names it)
        OverlaySetup.installWeapons();
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        java.util.Set<String> seen = new java.util.LinkedHashSet<>(); // a box shown on both tabs counts once
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_driver_mode_mapping));
        seen.addAll(wordsBesideBoxes(view));
        // the figure box lies in the sight / figure area, which the driver tab hides
        assertFalse(view.findViewById(com.miracletek.game.R.id.checkbox_figure_mode).isShown());
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_identify_mapping));
        seen.addAll(wordsBesideBoxes(view));
        OverlaySetup.tap(view.findViewById(com.miracletek.game.R.id.tv_key_mapping));
        place(view, view.labelA, 200, 300);
        PropertyView property = openProperty(view, "A");
        // its touch-continue panel, with the firearm box on and no weapon detected, says so in a sentence
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.ll_checkbox_firearms));
        assertEquals("No weapon detected yet. Hold a weapon in the game, then open this window again to set its assist.",
                OverlaySetup.shownText(property.findViewById(com.miracletek.game.R.id.tv_help)));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.ll_checkbox_firearms));
        for (int style : new int[]{5, 6}) { // the MOBA joystick, the weapon switch
            OverlaySetup.tap(styleRow(property, style));
            seen.addAll(wordsBesideBoxes(property));
        }
        seen.add(((android.widget.TextView) property.findViewById(com.miracletek.game.R.id.tips)).getText().toString());
        android.content.Context c = manager.context;
        assertEquals(java.util.Arrays.asList(
                "checkbox_driver_mode: " + c.getString(com.miracletek.game.R.string.fv_mapping_driver_mode),
                "checkbox_figure_mode: " + c.getString(com.miracletek.game.R.string.figure_mode),
                "checkbox_sight_switcher_mode: " + c.getString(com.miracletek.game.R.string.sight_switcher_mode),
                "checkbox_smart_detect: " + c.getString(com.miracletek.game.R.string.device_settings_smart_detect),
                "checkbox_alone: " + c.getString(com.miracletek.game.R.string.fv_moba_alone),
                "checkbox_reverse: " + c.getString(com.miracletek.game.R.string.fv_moba_reverse),
                "firearms_switch_target: " + c.getString(com.miracletek.game.R.string.fv_firearms_switch_target),
                c.getString(com.miracletek.game.R.string.fv_firearms_switch_tips)), new java.util.ArrayList<>(seen));
    }

    /** Each shown box (and choice) under the view, by its id, with the shown words of its row beside it. */
    static java.util.List<String> wordsBesideBoxes(View view) {
        java.util.List<String> words = new java.util.ArrayList<>();
        if (view.isShown() && view.getId() != View.NO_ID && (view instanceof android.widget.Spinner || view instanceof android.widget.Button
                && view.getResources().getResourceEntryName(view.getId()).startsWith("checkbox_"))) {
            android.view.ViewGroup row = (android.view.ViewGroup) view.getParent();
            StringBuilder beside = new StringBuilder();
            for (int i = 0; i < row.getChildCount(); i++) {
                View word = row.getChildAt(i);
                if (word != view && word.isShown() && word instanceof android.widget.TextView && !(word instanceof android.widget.Button)) {
                    beside.append(((android.widget.TextView) word).getText());
                }
            }
            words.add(view.getResources().getResourceEntryName(view.getId()) + ": " + beside);
        } else if (view instanceof android.view.ViewGroup && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                words.addAll(wordsBesideBoxes(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return words;
    }

    @Test
    public void mouseKeysOpenTheStuckPopupAndTheWheelAndMouseWindows() throws Exception {
        // Job C3: with a mouse, a tap on a key dragged from its key grid shows the key popup (the
        // stuck-key window), a double tap on its WHEEL the wheel window and on its MOUSE key the
        // mouse window; with a GamePad added (the current device) the editor still offers the
        // mouse's MOUSE key and its window (on the screen the MOBA test sets, whichever runs first)
        com.ixvivel.game.device.DeviceInfo.getInstance().screenWidth = 1080;
        com.ixvivel.game.device.DeviceInfo.getInstance().screenHeight = 2400;
        OverlaySetup.connect("Mouse", "00:11:22:33:44:02");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        place(view, gridKey(view, "M3"), 200, belowGrid(view));
        float[] key = centre(view.keyViews.get("M3"));
        touch(view, MotionEvent.ACTION_DOWN, key[0], key[1]);
        touch(view, MotionEvent.ACTION_UP, key[0], key[1]);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(manager.isViewAdded(manager.infoView));
        // its up-and-down box reads its word, and a tap on the box sets the key's flag; the mouse's key is
        // no simulated key, so the popup shows no simulator settings
        View upDown = manager.infoView.findViewById(com.miracletek.game.R.id.up_down_checkbox);
        assertEquals(manager.context.getString(com.miracletek.game.R.string.fv_property_stuck_up_down), ((android.widget.TextView)
                ((android.view.ViewGroup) upDown.getParent()).getChildAt(0)).getText().toString());
        assertFalse(manager.infoView.findViewById(com.miracletek.game.R.id.simulator_shape).isShown());
        OverlaySetup.tap(upDown);
        assertEquals(1, view.findMouseConfig("M3").stuckUpDown);
        place(view, gridKey(view, "WHEEL"), 300, 400);
        // the wheel and mouse windows show no placeholder word; their own OK / Cancel read the app's words, are
        // 48 dp and clear of the logo where it starts; OK writes the window's + to the key, Cancel closes the window
        for (String tool : new String[]{"WHEEL", "MOUSE"}) {
            java.util.function.Supplier<View> window = "WHEEL".equals(tool) ? () -> manager.wheelView : () -> manager.mouseView;
            View shown = openWindow(view, tool, window);
            SettingsOverlayTest.assertNamed(shown);
            assertOwnOkCancel(manager, shown);
            // its lock-key picker, with its key grid, title and cancel, shows only once Add opens it: no stray tap sets a key
            int[] picker = {com.miracletek.game.R.id.rl_stopkey_grid, com.miracletek.game.R.id.rl_keymouse_key_grid, com.miracletek.game.R.id.tv_stopkey_grid_title, com.miracletek.game.R.id.btn_cancel};
            assertPickerOnlyAfterAdd(shown, "rl_keymouse_key_grid", picker);
            OverlaySetup.tap(shown.findViewById(com.miracletek.game.R.id.btn_plus_1));
            String value = ((android.widget.TextView) shown.findViewById(com.miracletek.game.R.id.value_1)).getText().toString();
            if ("MOUSE".equals(tool)) { // its boxes read what they set; its last row
                android.content.Context c = manager.context;
                assertEquals(java.util.Arrays.asList(
                        // (the lock's call reads as the key windows name that value)
                        "checkbox_mouse_lock_unlock_call: " + c.getString(com.miracletek.game.R.string.fv_property_mouse_lock_unlock_call),
                        "checkbox_mouse_followed_left: " + c.getString(com.miracletek.game.R.string.fv_mouse_followed_left),
                        "checkbox_mouse_followed_right: " + c.getString(com.miracletek.game.R.string.fv_mouse_followed_right),
                        "checkbox_mouse_rect: " + c.getString(com.miracletek.game.R.string.fv_mouse_rect)), wordsBesideBoxes(shown));
                OverlaySetup.tap(shown.findViewById(com.miracletek.game.R.id.ll_checkbox_mouse_rect));
            }
            OverlaySetup.tap(shown.findViewById(com.miracletek.game.R.id.tv_ok));
            MouseConfig config = view.findMouseConfig(tool);
            assertEquals(value, String.valueOf("WHEEL".equals(tool) ? config.wheelSensitivity : config.mouseSensitivity));
            assertEquals("MOUSE".equals(tool) ? 1 : 0, config.mouseRectFlag);
            OverlaySetup.tap(openWindow(view, tool, window).findViewById(com.miracletek.game.R.id.tv_cancel));
            assertNull(window.get());
        }
        // with its area box ticked, a tap on MOUSE (none on a key just before) opens the area edit, which its Save,
        // on the screen where the edit opens, leaves with the area shown kept as the key's
        touch(view, MotionEvent.ACTION_DOWN, 1, 800);
        touch(view, MotionEvent.ACTION_UP, 1, 800);
        tapKey(view, "MOUSE");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.graphics.Rect area = new android.graphics.Rect(view.frameView.mouseRect);
        View save = view.frameView.findViewById(com.miracletek.game.R.id.tv_save);
        OverlaySetup.assertOnScreen(save, save.getWidth() / 2f, save.getHeight() / 2f); // as it opens: nothing scrolls under the edit
        OverlaySetup.tap(save);
        assertEquals(area, view.findMouseConfig("MOUSE").mouseRect);
        assertTrue(view.closeButton.isShown());
        // opened again, the area dragged up and Cancel: the key keeps the saved area
        touch(view, MotionEvent.ACTION_DOWN, 1, 800);
        touch(view, MotionEvent.ACTION_UP, 1, 800);
        tapKey(view, "MOUSE");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        drag(view, new float[]{100, 300}, new float[]{100, 230});
        assertFalse(area.equals(view.frameView.mouseRect));
        OverlaySetup.tap(view.frameView.findViewById(com.miracletek.game.R.id.tv_cancle));
        assertEquals(area, view.findMouseConfig("MOUSE").mouseRect);
        // M3's property window: its touch-continue panel's finger speed test (with the pad, the test would leave weapon
        // detection off), its prompt tapped 12 times on the window as the screen hands a finger on, ends with the count of taps
        PropertyView property = openProperty(view, "M3");
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.finger_speed_test));
        android.widget.TextView prompt = property.findViewById(com.miracletek.game.R.id.finger_speed_touch);
        prompt.requestRectangleOnScreen(new android.graphics.Rect(0, 0, prompt.getWidth(), prompt.getHeight()), true); // as a user scrolls to it
        ShadowLooper.idleMainLooper();
        OverlaySetup.assertOnScreen(prompt, prompt.getWidth() / 2f, prompt.getHeight() / 2f);
        int[] at = new int[2];
        prompt.getLocationInWindow(at);
        for (int i = 0; i < 24; i++) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), i % 2 == 0
                    ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, at[0] + prompt.getWidth() / 2f, at[1] + prompt.getHeight() / 2f, 0);
            prompt.getRootView().dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS); // a finger's press or pause
        }
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS); // the rest of the test's five seconds
        assertEquals("Taps: 12", OverlaySetup.shownText(prompt));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.finger_speed_cancel));
        // on its mouse function style, it offers (its list's 5th and 6th entries, chosen) the CPI one step up or down
        OverlaySetup.tap(styleRow(property, 29));
        android.widget.Spinner functions = property.findViewById(com.miracletek.game.R.id.function_spinner);
        java.util.List<String> steps = new java.util.ArrayList<>();
        for (int position : new int[]{4, 5}) {
            functions.setSelection(position);
            ShadowLooper.idleMainLooper();
            steps.add(OverlaySetup.shownText(functions.getSelectedView().findViewById(com.miracletek.game.R.id.text)));
        }
        assertEquals(java.util.Arrays.asList("Raise the CPI by one step", "Lower the CPI by one step"), steps);
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.tv_cancel));
        // the editor's close offers to save the placed keys; the dialog's cancel applies them and closes the editor
        OverlaySetup.tap(view.closeButton);
        OverlaySetup.tap(manager.saveConfigView.findViewById(com.miracletek.game.R.id.tv_cancel));
        ShadowLooper.idleMainLooper();

        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        openWindow(view, "MOUSE", () -> manager.mouseView);
        // the pad's joystick window, opened with the mouse there, shows no text made of its views' ids
        OverlaySetup.tap(manager.mouseView.findViewById(com.miracletek.game.R.id.tv_cancel));
        JoystickPropertyView joystick = openWindow(view, "JOYSTICK", () -> manager.joystickView);
        assertEquals("[]", idMadeTexts(joystick, new java.util.ArrayList<>()).toString());
        OverlaySetup.tap(joystick.findViewById(com.miracletek.game.R.id.tv_cancel));
        // the pad's H, which the mouse simulates: its key popup (a tap) offers, in words, to edit the simulator on screen
        place(view, gridKey(view, "H"), 200, belowGrid(view));
        // a tap off the keys first, in the editor's lower band, so the next press on H is no double tap
        touch(view, MotionEvent.ACTION_DOWN, 1, 800);
        touch(view, MotionEvent.ACTION_UP, 1, 800);
        float[] h = centre(view.keyViews.get("H"));
        touch(view, MotionEvent.ACTION_DOWN, h[0], h[1]);
        touch(view, MotionEvent.ACTION_UP, h[0], h[1]);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(manager.context.getString(com.miracletek.game.R.string.fv_property_simulator_edit),
                OverlaySetup.shownText(manager.infoView.findViewById(com.miracletek.game.R.id.btn_simulator_edit)));
        // which opens the simulator edit: its target, shown at H and dragged, is H's simulator point after Save
        OverlaySetup.tap(manager.infoView.findViewById(com.miracletek.game.R.id.btn_simulator_edit));
        ShadowLooper.idleMainLooper();
        MappingSimulatorView simulator = view.bounds;
        OverlaySetup.assertOnScreen(simulator.icon, simulator.icon.getWidth() / 2f, simulator.icon.getHeight() / 2f);
        assertTrue(near(centre(simulator.icon), view.findMouseConfig("H").origin));
        drag(view, centre(simulator.icon), new float[]{h[0] + 40, h[1] + 60});
        OverlaySetup.tap(simulator.findViewById(com.miracletek.game.R.id.tv_save));
        assertTrue(near(new float[]{h[0] + 40, h[1] + 60}, view.findMouseConfig("H").simulatorPosition));
        assertTrue(view.closeButton.isShown());
        // opened again, the target is at that point, and Save with no drag keeps it there
        touch(view, MotionEvent.ACTION_DOWN, 1, 800);
        touch(view, MotionEvent.ACTION_UP, 1, 800);
        tapKey(view, "H");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        OverlaySetup.tap(manager.infoView.findViewById(com.miracletek.game.R.id.btn_simulator_edit));
        Point saved = new Point(view.findMouseConfig("H").simulatorPosition);
        assertTrue(near(centre(simulator.icon), saved));
        OverlaySetup.tap(simulator.findViewById(com.miracletek.game.R.id.tv_save));
        assertEquals(saved, view.findMouseConfig("H").simulatorPosition);
    }

    /** None of a stop-key picker's views shows until its Add; then the given one shows; its Cancel hides them again. */
    private static void assertPickerOnlyAfterAdd(View window, String shownOnAdd, int... picker) {
        assertEquals("[]", shownIds(window, picker).toString());
        OverlaySetup.tap(window.findViewById(com.miracletek.game.R.id.add_stop_key));
        assertTrue(shownIds(window, picker).contains(shownOnAdd));
        OverlaySetup.tap(window.findViewById(com.miracletek.game.R.id.btn_cancel));
        assertEquals("[]", shownIds(window, picker).toString());
    }

    /** The ids, of those given, whose views the window has and shows. */
    private static java.util.List<String> shownIds(View window, int... ids) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int id : ids) {
            if (window.findViewById(id) != null && window.findViewById(id).isShown()) shown.add(window.getResources().getResourceEntryName(id));
        }
        return shown;
    }

    /** The shown texts of two words or more that only repeat their view's id ("Name clear" on btn_name_clear), as words.py finds them. */
    private static java.util.List<String> idMadeTexts(View view, java.util.List<String> found) {
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) idMadeTexts(((android.view.ViewGroup) view).getChildAt(i), found);
        } else if (view.isShown() && view instanceof android.widget.TextView && view.getId() != View.NO_ID) {
            String text = ((android.widget.TextView) view).getText().toString().trim();
            String id = view.getResources().getResourceEntryName(view.getId());
            if (text.contains(" ") && id.replace("_", "").toLowerCase().contains(text.toLowerCase().replaceAll("[^a-z0-9]", ""))) {
                found.add(id + ": " + text);
            }
        }
        return found;
    }

    /** The cell of the editor's key grid (shown with a mouse) that holds this key. */
    public static View gridKey(CurrentConfigView view, String key) {
        for (int i = 0; i < view.editKeysLayout.getChildCount(); i++) {
            View cell = view.editKeysLayout.getChildAt(i);
            if (cell instanceof android.widget.TextView && key.contentEquals(((android.widget.TextView) cell).getHint())) return cell;
        }
        return null;
    }

    /** A height below the cells of the editor's key grid, where a key the user drops stays clear of the grid. */
    private static float belowGrid(CurrentConfigView view) {
        float below = 0;
        for (int i = 0; i < view.editKeysLayout.getChildCount(); i++) {
            View cell = view.editKeysLayout.getChildAt(i);
            below = Math.max(below, centre(cell)[1] + 1.5f * cell.getHeight());
        }
        return below;
    }

    /** Taps the key until the editor takes two taps as a double tap and opens the property window. */
    public static PropertyView openProperty(CurrentConfigView view, String key) {
        return openWindow(view, key, () -> OverlayManager.getInstance().propertyView);
    }

    /** The property window's style list (list 2) row for this style, scrolled to. */
    public static View styleRow(PropertyView property, int style) {
        int row = 0;
        while (property.list2Items.get(row).isSection || property.list2Items.get(row).value != style) {
            row++;
        }
        return com.ixvivel.game.device.DeviceScreensSetup.row(property.list2View, row);
    }

    private static <T extends View> T openWindow(CurrentConfigView view, String key, java.util.function.Supplier<T> window) {
        for (int i = 0; i < 4 && window.get() == null; i++) {
            tapKey(view, key);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(OverlayManager.getInstance().isViewAdded(window.get()) && window.get().isShown());
        return window.get();
    }

    /** A tap on the key's view; two within 500 ms are the editor's double tap. */
    public static void tapKey(CurrentConfigView view, String key) {
        float[] c = centre(view.keyViews.get(key));
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    @Test
    @Config(application = com.ixvivel.game.RaApplication.class) // the app's start measures the screen the editor's steps are placed on
    public void macroWithAStepIsExportedUploadedSharedFromAFreshPanelAndAccepted() throws Exception {
        // Job C4: a key turned macro in its property window gets steps in the macro editor (it opens with one, plus adds one); its
        // fresh macro panel exports and shares it, and OK accepts the macro. The window
        // shows the macro panel, whose import list fills on its first open with the game's
        // macro another user shared on the web service
        Process web = com.ixvivel.game.WebStandIn.start();
        com.ixvivel.game.util.HttpHelper.postRequest(com.ixvivel.game.util.ApiUrls.buildMacroUrl(1080, 2340, GAME, true,
                null, false, false), null, "{\"package\":\"" + GAME + "\",\"name\":\"theirs\"}");
        OverlaySetup.connect("GamePad", "00:11:22:33:44:01");
        CurrentConfigView view = openEditorFromLogo();
        ShadowLooper.idleMainLooper();
        place(view, view.labelA, 200, 300);
        PropertyView property = openProperty(view, "A");
        assertEquals("A key property settings", // its title reads as words
                ((android.widget.TextView) property.findViewById(com.miracletek.game.R.id.tv_title)).getText().toString());
        androidx.recyclerview.widget.RecyclerView modes = property.findViewById(com.miracletek.game.R.id.listview_1);
        // list 1's rows: touch, slide, macro
        OverlaySetup.tap(modes.findViewHolderForAdapterPosition(2).itemView);
        assertTrue(property.findViewById(com.miracletek.game.R.id.tv_ok).isShown());
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.btn_import_macro));
        androidx.recyclerview.widget.RecyclerView imports = property.findViewById(com.miracletek.game.R.id.list);
        try {
            com.ixvivel.game.WebStandIn.waitFor(() -> imports.isShown() && imports.getChildCount() == 1);
        } finally {
            com.ixvivel.game.WebStandIn.stop(web);
        }
        assertEquals("Back", ((android.widget.TextView) property.findViewById(com.miracletek.game.R.id.import_back)).getText().toString());
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.import_back));
        assertTrue(property.findViewById(com.miracletek.game.R.id.btn_edit_macro).isShown());
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.btn_edit_macro));
        MacroEditView editor = manager.macroEditView;
        assertTrue(manager.isViewAdded(editor));
        OverlaySetup.tap(editor.findViewById(com.miracletek.game.R.id.btn_plus));
        // a step has no key flags: its badges (weapon detection, assist, mouse relock) stay hidden
        java.util.List<String> badges = new java.util.ArrayList<>();
        for (FloatViewMappingKey key : editor.keyViews.values()) {
            for (android.widget.TextView badge : new android.widget.TextView[]{key.weaponDetectText, key.assistText, key.relockMouseText}) {
                if (badge.isShown()) badges.add(badge.getText().toString());
            }
        }
        assertEquals("[]", badges.toString());
        // its step count reads, before it, what it counts
        View countWord = SettingsOverlayTest.before(editor.macroNumber);
        assertEquals(manager.context.getString(com.miracletek.game.R.string.property_setting_macro_steps),
                countWord instanceof android.widget.TextView && countWord.isShown() ? ((android.widget.TextView) countWord).getText().toString() : null);
        // a double tap on the second step opens its window, which names the key and the step; with the slide's
        // eight styles listed, each row (the styles, the slide's own, both sliders, do not repeat) is brought whole onto the screen
        float[] at = centre(editor.keyViews.get("2"));
        for (int i = 0; i < 4 && manager.macroPropertyView == null; i++) {
            OverlaySetup.touch(editor, MotionEvent.ACTION_DOWN, at[0], at[1]);
            OverlaySetup.touch(editor, MotionEvent.ACTION_UP, at[0], at[1]);
        }
        MacroPropertyLayout step = manager.macroPropertyView;
        assertEquals("A key-2 property settings",
                ((android.widget.TextView) step.findViewById(com.miracletek.game.R.id.tv_title)).getText().toString());
        androidx.recyclerview.widget.RecyclerView styles = step.findViewById(com.miracletek.game.R.id.listview_2);
        OverlaySetup.tap(com.ixvivel.game.device.DeviceScreensSetup.row(step.findViewById(com.miracletek.game.R.id.listview_1), 1));
        for (View row : new View[]{com.ixvivel.game.device.DeviceScreensSetup.row(styles, 7), step.findViewById(com.miracletek.game.R.id.seekbar),
                step.findViewById(com.miracletek.game.R.id.btn_plus), step.findViewById(com.miracletek.game.R.id.macro_seekbar_1),
                step.findViewById(com.miracletek.game.R.id.macro_btn_plus_1), step.findViewById(com.miracletek.game.R.id.macro_seekbar_2),
                step.findViewById(com.miracletek.game.R.id.macro_btn_plus_2), step.findViewById(com.miracletek.game.R.id.ll_not_repeatable)}) {
            row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true); // as a user scrolls to it
            ShadowLooper.idleMainLooper();
            OverlaySetup.assertOnScreen(row, 0, 0);
            OverlaySetup.assertOnScreen(row, row.getWidth() - 1, row.getHeight() - 1);
        }
        // the slide's slider and the step's two are each headed by what they set
        java.util.List<String> heads = new java.util.ArrayList<>();
        for (int value : new int[]{com.miracletek.game.R.id.value, com.miracletek.game.R.id.macro_value_1, com.miracletek.game.R.id.macro_value_2}) {
            View head = SettingsOverlayTest.before(step.findViewById(value));
            heads.add(head instanceof android.widget.TextView && head.isShown() ? ((android.widget.TextView) head).getText().toString() : null);
        }
        assertEquals(java.util.Arrays.asList("Distance to slide up (pixels)", "Interval (seconds)", "Press time (seconds)"), heads);
        OverlaySetup.tap(step.findViewById(com.miracletek.game.R.id.tv_cancel));
        OverlaySetup.tap(editor.findViewById(com.miracletek.game.R.id.btn_finish));
        ShadowLooper.idleMainLooper();
        assertEquals(2, view.findMouseConfig("A").type);
        assertEquals(2, view.findMouseConfig("A").getItemCount());

        property = openProperty(view, "A");
        // the panel counts the steps and offers to add a stop key, in words
        assertEquals(java.util.Arrays.asList("2 steps", "Add"), java.util.Arrays.asList(
                ((android.widget.TextView) property.findViewById(com.miracletek.game.R.id.tv_macro_number)).getText().toString(),
                ((android.widget.TextView) property.findViewById(com.miracletek.game.R.id.add_stop_key)).getText().toString()));
        // a stop key from the panel's key row, then its buttons, scrolled to
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.add_stop_key));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.ic_a));
        // share shows whole (the panel scrolls), as tall as export
        assertEquals(property.findViewById(com.miracletek.game.R.id.btn_export_macro).getHeight(),
                property.findViewById(com.miracletek.game.R.id.btn_share_macro).getHeight());
        // upload shows in the default channel only; the web service's account is channel 1. The macro is exported
        // and shared (to the web stand-in, up again: it kept no share); the import list, fetched again after the
        // export, shows each once
        androidx.recyclerview.widget.RecyclerView macros = property.findViewById(com.miracletek.game.R.id.list);
        web = com.ixvivel.game.WebStandIn.start();
        try {
            for (int button : new int[]{com.miracletek.game.R.id.btn_export_macro, com.miracletek.game.R.id.btn_share_macro}) {
                View before = manager.macroExportView;
                OverlaySetup.tap(property.findViewById(button));
                com.ixvivel.game.floatview.MacroExportView form = manager.macroExportView;
                assertTrue(form != before && manager.isViewAdded(form));
                if (!form.shareMode) {
                    // the export form's clear buttons say which field each empties; its OK without a name asks for one
                    java.util.List<String> read = new java.util.ArrayList<>();
                    for (int clear : new int[]{com.miracletek.game.R.id.btn_name_clear, com.miracletek.game.R.id.btn_author_clear,
                            com.miracletek.game.R.id.btn_desc_clear}) {
                        read.add(OverlaySetup.shownText(form.findViewById(clear)));
                    }
                    OverlaySetup.tap(form.findViewById(com.miracletek.game.R.id.tv_ok));
                    read.add(OverlaySetup.shownText(form.findViewById(com.miracletek.game.R.id.tv_notice)));
                    android.content.Context c = manager.context;
                    assertEquals(java.util.Arrays.asList(c.getString(com.miracletek.game.R.string.fv_export_clear_name),
                            c.getString(com.miracletek.game.R.string.fv_export_clear_author), c.getString(com.miracletek.game.R.string.fv_export_clear_desc),
                            c.getString(com.miracletek.game.R.string.intensity_export_please_input_name)), read);
                }
                form.nameEdit.setText(form.shareMode ? "shared" : "exported");
                OverlaySetup.tap(form.findViewById(com.miracletek.game.R.id.tv_ok)); // it lies over the window
                if (form.shareMode) {
                    OverlaySetup.await(() -> form.progressDialog == null);
                    // the share's way to pass the link on: as text, in a dialog titled for the macro, which the user cancels
                    OverlaySetup.tapRow(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
                    android.app.AlertDialog text = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                    assertEquals("Share macro", org.robolectric.Shadows.shadowOf(text).getTitle().toString());
                    OverlaySetup.tap(text.getButton(android.app.AlertDialog.BUTTON_NEUTRAL));
                }
            }
            OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.btn_import_macro));
            com.ixvivel.game.WebStandIn.waitFor(() -> macros.isShown() && !GameConfig.getInstance().isDownloadStale(GAME));
        } finally {
            com.ixvivel.game.WebStandIn.stop(web);
        }
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < macros.getAdapter().getItemCount(); i++) {
            titles.add(OverlaySetup.shownText(com.ixvivel.game.device.DeviceScreensSetup.row(macros, i).findViewById(com.miracletek.game.R.id.title)));
        }
        assertEquals(java.util.Arrays.asList("exported", "shared"), titles);
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.import_back));
        OverlaySetup.tap(property.findViewById(com.miracletek.game.R.id.tv_ok));
        ShadowLooper.idleMainLooper();
        assertNull(manager.propertyView);
        assertFalse(manager.isViewAdded(property));
        assertEquals("A", view.findMouseConfig("A").macroStopKey);
    }
}
