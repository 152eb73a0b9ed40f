package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import com.ixvivel.game.WebStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import app.floatview.IntensityExportView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** C6 (intensities) and C7 (weapon config and weapon list) of WeaponDetectorClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeaponDetectorClientTest extends WebStandIn.UpFromStart {
    private static final String PKG = "com.sofunny.Sausage";
    private WeaponDetectorClient client;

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
    public void assistCurvesAndTheWeaponListEditorOpenFromTheIntensityPanel() throws Exception {
        // Job C6/C7: the menu's weapon intensity panel; a tap on the picked weapon's value opens its
        // vertical assist curve, a long press its horizontal one; a point added is applied and saved.
        // A tap on its title opens the weapon list editor, where a weapon is created, renamed, deleted.
        app.floatview.OverlayManager manager = app.floatview.OverlaySetup.init(PKG);
        manager.start();
        app.floatview.OverlaySetup.tapLogo(manager);
        app.floatview.OverlaySetup.tapMenu(manager, R.string.fv_menu_weapon_intensity);
        app.floatview.WeaponIntensityPanel panel = manager.intensityPanel;
        assertEquals(manager.context.getString(R.string.my_configs_type_intensity),
                DeviceScreensSetup.wordsBesideControls(panel).get("devtab_panel_intensity"));
        app.floatview.OverlaySetup.tapRow(panel.weaponList, 1);
        // its sight-off and crouch / prone factor dialogs name each slider by the factor it sets
        ArrayList<String> labels = new ArrayList<>();
        for (View opener : new View[]{panel.sightOffLabel, panel.findViewById(R.id.devtab_panel_factors)}) {
            OverlaySetup.tap(opener);
            AlertDialog factors = ShadowAlertDialog.getLatestAlertDialog();
            for (int row : new int[]{R.id.sight_off_seekbar, R.id.squat_seekbar, R.id.voldemort_seekbar}) {
                View label = factors.findViewById(row) == null ? null : factors.findViewById(row).findViewById(R.id.label);
                if (label != null && label.isShown()) labels.add(((TextView) label).getText().toString());
            }
            OverlaySetup.tap(factors.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
        assertEquals(java.util.Arrays.asList(manager.context.getString(R.string.intensity_sight_off),
                manager.context.getString(R.string.squat), manager.context.getString(R.string.voldemort)), labels);
        int[] modes = {0, 1};
        for (int mode : modes) {
            if (mode == 0) {
                OverlaySetup.tap(panel.valueText);
            } else {
                panel.valueText.performLongClick();
            }
            com.ixvivel.game.floatview.AssistAdjustFloatView curve = manager.floatView;
            assertTrue(manager.isViewAdded(curve));
            assertEquals(2, curve.weaponId);
            assertEquals(mode, curve.adjustMode);
            app.floatview.SettingsOverlayTest.assertNamed(curve); // no point chosen: no shown text is a placeholder word
            // the editor's flag goes with the debug flags while it is open (checked on the first:
            // Robolectric detaches the replaced window only after the new one is attached)
            ShadowLooper.idleMainLooper();
            assertTrue(mode == 1 || DeviceInfo.getInstance().forceFlag);
            OverlaySetup.tap(curve.findViewById(R.id.btn_add));
            OverlaySetup.tap(curve.findViewById(R.id.btn_apply));
            OverlaySetup.tap(curve.findViewById(R.id.btn_close)); // the editor lies over the panel
        }
        client.weaponConfig = null;
        client.loadConfig(PKG, true, false);
        assertEquals(1, client.findWeaponInfo(2).assistAdjustment.length);
        assertEquals(1, client.findWeaponInfo(2).horizontalAssistAdjustment.length);
        assertNull(client.findWeaponInfo(1).assistAdjustment);

        // a gamepad connected (the app loads its models at start), whose keys the editor's key grid takes
        int pad = OverlaySetup.connect("GamePad", "00:11:22:33:44:01").id;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the toast of its config applied goes
        OverlaySetup.tap(panel.titleView);
        com.ixvivel.game.floatview.SelectWeaponView editor = manager.selectWeaponView;
        assertTrue(manager.isViewAdded(editor));
        app.floatview.SettingsOverlayTest.assertNamed(editor); // no shown text is a placeholder word
        // the key grid, which takes the device's keys while it shows, waits for a row's key binding
        assertFalse("the key grid shows at open", editor.findViewById(R.id.select_key_grid).isShown());
        OverlaySetup.tap(editor.findViewById(R.id.create));
        // the weapon created, then the one deleted, stay so when the editor is opened again
        RecyclerView rows = reopenEditor(manager);
        assertEquals(3, rows.getAdapter().getItemCount());
        // a row's key binding opens the grid; the editor, the row and the grid's two modes say what they do
        OverlaySetup.tap(row(rows, 2).findViewById(R.id.select_key));
        ArrayList<String> words = new ArrayList<>();
        for (View word : new View[]{manager.selectWeaponView.findViewById(R.id.select_back), manager.selectWeaponView.findViewById(R.id.create),
                row(rows, 2).findViewById(R.id.select), manager.selectWeaponView.findViewById(R.id.tv_keymouse_mapping_left),
                manager.selectWeaponView.findViewById(R.id.tv_keymouse_mapping_right)}) {
            words.add(word.isShown() ? ((TextView) word).getText().toString() : null);
        }
        assertEquals(java.util.Arrays.asList("Close", "Add weapon", "Use this weapon", "Single key", "Two-key combination"), words);
        // the grid's simulated-key list, which the pad's one simulated key leaves empty, waits hidden with its label
        ArrayList<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tv_simulator_key, R.id.simulator_key_spinner}) {
            if (manager.selectWeaponView.findViewById(id).isShown()) shown.add(manager.context.getResources().getResourceEntryName(id));
        }
        assertEquals("[]", shown.toString());
        // the row's rename and key-binding buttons read what they do
        ArrayList<String> controls = new ArrayList<>();
        for (View button : new View[]{row(rows, 2).findViewById(R.id.rename), row(rows, 2).findViewById(R.id.select_key)}) {
            controls.add(button instanceof TextView && button.isShown() ? ((TextView) button).getText().toString() : null);
        }
        assertEquals(java.util.Arrays.asList(manager.context.getString(R.string.weapon_rename),
                manager.context.getString(R.string.weapon_bind_shortcut)), controls);
        // the gamepad's A (the input server's key action 23, key 3), then OK: the row's shortcut is saved
        android.content.Intent key = new android.content.Intent("com.ixvivel.input.api.action.HANDLE_ACTION");
        key.putExtra("com.ixvivel.input.api.extra.ACTION_NAME", 23);
        key.putExtra("com.ixvivel.input.api.extra.ACTION_DATA", 3);
        key.putExtra("com.ixvivel.input.api.extra.DEV_ID", pad);
        manager.context.sendBroadcast(key);
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(manager.selectWeaponView.findViewById(R.id.tv_ok));
        rows = reopenEditor(manager);
        assertEquals("Shortcut: A", OverlaySetup.shownText(row(rows, 2).findViewById(R.id.shortcut)));
        OverlaySetup.tap(row(rows, 2).findViewById(R.id.rename));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Type here", ((EditText) rename.findViewById(R.id.editText)).getHint().toString()); // the name field's hint
        ((EditText) rename.findViewById(R.id.editText)).setText("mine");
        OverlaySetup.tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals("mine", ((TextView) row(rows, 2).findViewById(R.id.title)).getText().toString());
        // a name taken is refused with the overlay toast; the row's delete under it is tapped at once
        OverlaySetup.tap(row(rows, 2).findViewById(R.id.rename));
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("mine");
        OverlaySetup.tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(manager.isViewAdded(manager.toastView));
        OverlaySetup.tap(row(rows, 2).findViewById(R.id.delete));
        // its confirm's button names what it does to the weapon
        assertEquals("Delete", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        OverlaySetup.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, reopenEditor(manager).getAdapter().getItemCount());
    }

    /** The editor closed by its back button and opened again from the logo, whose tap reloads the weapon config: its list. */
    private static RecyclerView reopenEditor(app.floatview.OverlayManager manager) {
        OverlaySetup.tap(manager.selectWeaponView.findViewById(R.id.select_back));
        app.floatview.OverlaySetup.tapLogo(manager);
        app.floatview.OverlaySetup.tapMenu(manager, R.string.fv_menu_weapon_intensity);
        OverlaySetup.tap(manager.intensityPanel.titleView);
        RecyclerView rows = manager.selectWeaponView.findViewById(R.id.list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rows.scrollBy(0, rows.getHeight()); // a swipe to the list's end
        return rows;
    }

    /** The shown editor list's row at this position, as the window lays it out. */
    private static View row(RecyclerView rows, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(row.isShown());
        return row;
    }

    @Test
    public void intensityIsStoredAppliedUploadedAndFetchedBack() throws Exception {
        // Job C6: the export form stores an intensity, it is listed and applied at half strength.
        // the input server reports the game on top
        app.floatview.OverlayManager manager = app.floatview.OverlaySetup.init(PKG);
        manager.start();
        exportForm(manager, false, "mine");
        WeaponDetectorClient.Intensity[] stored = client.loadIntensities(PKG, false, false);
        assertEquals(1, stored.length);
        assertEquals("mine", stored[0].name);
        client.findWeaponInfo(2).assistIntensity = 0;
        assertTrue(client.applyIntensity(stored[0].data, null, true, false, false, 0.5f, false, "", 0L));
        assertEquals(30, client.findWeaponInfo(2).assistIntensity);
        // older data holds a four-level float table: it is passed over, the next weapon's value still applies
        WeaponDetectorClient.Intensity.Data older = new WeaponDetectorClient.Intensity.Data();
        older.id = 1;
        older.intensity = "[[[[0.5, 1.0]]]]";
        WeaponDetectorClient.Intensity.Data plain = new WeaponDetectorClient.Intensity.Data();
        plain.id = 2;
        plain.intensity = "40";
        assertTrue(client.applyIntensity(new WeaponDetectorClient.Intensity.Data[]{older, plain}, null, true, false, false, 1f, false, "", 0L));
        assertEquals(40, client.findWeaponInfo(2).assistIntensity);

        // Upload and share through the form to the web stand-in; the share code is recorded.
        exportForm(manager, true, "shared");
        ArrayList<?> shared = AccountManager.getInstance().sharedConfigs;
        for (int i = 0; i < 1200 && shared.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        String code = ((AccountManager.ConfigItem) shared.get(0)).key;
        assertTrue(code != null && !code.isEmpty());

        // The game's shared list fetched back holds it under its code.
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        client.download(PKG, (result, ok) -> fetched.set(ok));
        for (int i = 0; i < 1200 && fetched.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(fetched.get());
        boolean found = false;
        for (WeaponDetectorClient.Intensity i : client.getDetectedList(PKG)) {
            found |= code.equals(i.key) && "shared".equals(i.name);
        }
        assertTrue(found);
    }

    /** Fills the intensity export form the logo's menu opens (export, or upload with share) and presses OK. */
    private void exportForm(app.floatview.OverlayManager manager, boolean upload, String name) {
        app.floatview.OverlaySetup.tapLogo(manager);
        app.floatview.OverlaySetup.tapMenu(manager, upload ? R.string.intensity_share : R.string.fv_menu_intensity_export);
        IntensityExportView form = manager.intensityExportView;
        form.nameEdit.setText(name);
        OverlaySetup.tap(form.findViewById(R.id.tv_ok));
    }
}
