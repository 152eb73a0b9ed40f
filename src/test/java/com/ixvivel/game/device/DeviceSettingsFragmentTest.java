package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.ixvivel.game.CurrentGameTest;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PcConnection;
import com.ixvivel.game.util.PcConnectionTest;
import com.ixvivel.game.util.HttpHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.miracletek.game.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.detect.WriteScheduler;
import standin.DeviceStandIn;

/** The device tab: B1 device list, B2 config list, B3 PC intensity editor, B4 config import from a QR image. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsFragmentTest extends DeviceScreensSetup.FromTheStart {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void click(AlertDialog dialog, int which) {
        OverlaySetup.tap(dialog.getButton(which));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void b1_pickModelAndConnectActivated() throws Exception {
        // Job B1 (activated): a model is picked for Bluetooth and connected.
        // The model list is the app's models; picking one (by Bluetooth) adds a row.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        waitFor(() -> Device.getInstance().lastSyncTime > 0);
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_add_device));
        assertEquals(Device.getInstance().configs.length, tab.deviceListHolder.getItemCount());
        Device.DeviceEntry entry = DeviceScreensSetup.addModel(tab, "Mouse");
        assertEquals(1, tab.deviceSelector.getItemCount());
        assertEquals("Mouse", entry.name);
        assertEquals(0, entry.channel);

        // No bonded device of that name yet: the connect is refused with a toast.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OverlaySetup.tap(rowView(tab, R.id.devtab_row_action));
        assertEquals(app.getString(R.string.devtab_state_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals("", entry.address);

        // A bonded Mouse gives the entry its address; connect sends the device to the input client,
        // shows it as connecting and, activated, opens the app's own GATT channel to it.
        DeviceScreensSetup.bond("Mouse", "11:22:33:44:55:66");
        OverlaySetup.tap(rowView(tab, R.id.devtab_row_action));
        assertEquals("11:22:33:44:55:66", entry.address);
        assertEquals(1, Device.getInstance().getDeviceState(entry.id));
        assertTrue(DeviceInfo.getInstance().findHandler(entry.id) instanceof BleConnection);
    }

    @Test
    public void b1_bleDeviceConnectsKeepsItsChannelUnpairsAndDisconnects() throws Exception {
        // Job B1 over BLE (in-app engine): the row follows connect and disconnect, the entry stays on
        // Bluetooth (channel 0), and "Remove pairing" drops the system bond.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        WriteScheduler link = DeviceScreensSetup.connectFromTab(tab, "Mouse", "C0:11:22:33:44:55", new DeviceStandIn("{\"r\":\"1.0.1\"}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX));
        BluetoothDevice mouse = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        Shadows.shadowOf(mouse).setCreatedBond(true);
        Device.DeviceEntry entry = tab.deviceSelector.items.get(0);
        waitFor(() -> rowText(tab, R.id.devtab_row_state).equals(app.getString(R.string.devtab_state_connected)));
        assertEquals(0, entry.channel);
        assertEquals("C0:11:22:33:44:55", entry.address);

        // A connected device is renamed; an empty name changes nothing.
        for (String name : new String[] {"", "Left hand"}) {
            OverlaySetup.tap(rowView(tab, R.id.devtab_row_action2));
            AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) rename.findViewById(R.id.input)).setText(name);
            click(rename, DialogInterface.BUTTON_POSITIVE);
            assertEquals(name.isEmpty() ? "Mouse" : name, Device.getInstance().getDisplayName(entry.id));
        }

        OverlaySetup.tap(rowView(tab, R.id.devtab_row_action));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(BluetoothDevice.BOND_NONE, mouse.getBondState());

        OverlaySetup.tap(rowView(tab, R.id.devtab_row_action));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rowText(tab, R.id.devtab_row_state).equals(app.getString(R.string.devtab_state_disconnected)));
        assertEquals(0, link.getConnectionState());
    }

    private static View rowView(DeviceSettingsFragment tab, int id) {
        return DeviceScreensSetup.row(tab.rootView.findViewById(R.id.devtab_device_list), 0).findViewById(id);
    }

    private static String rowText(DeviceSettingsFragment tab, int id) {
        return ((TextView) rowView(tab, id)).getText().toString();
    }

    @Test
    public void b2_configListFollowsTheFirstDeviceAndImports() throws Exception {
        // Job B2: the config list of the first device added; each pull-down (the first while the list is empty)
        // lists what others share for the mouse game and the user's import; a DB config is bound and deleted.
        ShadowEnvironment.addExternalDir("external");
        WeaponDetectorClient.getInstance().resVersionInfo = null; // a new process knows no offer yet
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from_splash", true)).setup();
        WebStandIn.logInFromTab(WebStandIn.accountTab(main.get()));
        // A new user adds the Mouse and has no config yet: the empty list's pull-down lists what another phone shares.
        DeviceSettingsFragment tab = WebStandIn.deviceTab(main.get());
        DeviceScreensSetup.addModel(tab, "Mouse");
        assertEquals(0, tab.configAdapter.getItemCount());
        share("from the web");
        pullDown(main.get(), tab, "from the web");
        // A config shared for the Mouse, its link copied: the app imports it when it comes back.
        AtomicReference<String> code = new AtomicReference<>();
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = new Point(10, 20);
        GameConfig.getInstance().addConfig(app, "MOUSE_GAME_PACKAGE_NAME", new ArrayList<>(List.of(key)), "shared one", "me", "d", "",
                "Mouse", true, true, false, false, false, true, (r, ok) -> code.set(ok ? r : ""));
        waitFor(() -> code.get() != null);
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null,
                "Name: shared one\n" + ApiUrls.buildShareLink("c", code.get()) + "\n"));
        main.pause().resume();
        waitFor(() -> shownDialog(R.string.save) != null);
        click(shownDialog(R.string.save), DialogInterface.BUTTON_POSITIVE);
        // its result's OK; under them the tab's offer of the stand-in's weapons resource, which the user cancels
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get(),
                DialogInterface.BUTTON_NEGATIVE);
        pullDown(main.get(), tab, "shared one");
        // its row's button and the confirm it opens name what they do
        android.widget.Button importButton = configRow(tab, listed(tab, "shared one")).findViewById(R.id.devtab_row_action);
        String word = importButton.getText().toString();
        OverlaySetup.tap(importButton);
        assertEquals(List.of("Import", "Import"), List.of(word,
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ArrayList<Pair<Integer, String>> pairs = tab.configAdapter.pairs;
        assertEquals(1, pairs.size());
        assertEquals("shared one", pairs.get(0).second);

        OverlaySetup.tap(configRow(tab, 0));
        assertEquals(pairs.get(0), tab.configAdapter.selectedPair);

        OverlaySetup.tap(configRow(tab, 0).findViewById(R.id.devtab_row_action));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tab.configAdapter.pairs.size());

        // One shared after the first pull-down shows after the next, which ends and whose header goes; it is imported.
        share("later one");
        assertEquals(-1, listed(tab, "later one"));
        pullDown(main.get(), tab, "later one");
        OverlaySetup.tap(configRow(tab, listed(tab, "later one")).findViewById(R.id.devtab_row_action));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("later one", tab.configAdapter.pairs.get(0).second);
    }

    @Test
    public void b2_gameMadeCurrentInTheBackgroundIsListedAmongTheGameApps() {
        // Job B2: the game the input server reports on top while the app is in the background is
        // among the tab's game apps when the user comes back.
        ShadowEnvironment.addExternalDir("external");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from_splash", true)).setup();
        RecyclerView games = deviceTab(main.get()).rootView.findViewById(R.id.devtab_game_app_list);
        assertEquals(0, games.getAdapter().getItemCount());
        main.pause().stop();
        CurrentGameTest.topApp("com.sofunny.Sausage");
        main.restart().resume();
        assertEquals("com.sofunny.Sausage", ((TextView) DeviceScreensSetup.row(games, 0)).getText().toString());
    }

    private static View configRow(DeviceSettingsFragment tab, int position) {
        return DeviceScreensSetup.row(tab.rootView.findViewById(R.id.devtab_config_list), position);
    }

    @Test
    public void b3_editorSendsIntensityToThePc() throws Exception {
        // Job B3: the PC program greets the app through the linked mouse; the editor's intensity goes
        // back to it as SET_INTENSITY through the same mouse.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.0.1\"}",
                DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        BluetoothGatt gatt = DeviceScreensSetup.connectFromTab(tab, "Mouse", "C0:11:22:33:44:57", standIn).gatt;
        Device.DeviceEntry entry = tab.deviceSelector.items.get(0);
        waitFor(() -> Device.getInstance().isStateConnected(entry.id));
        BluetoothGattCallback appSide = Shadows.shadowOf(gatt).getGattCallback();
        ByteArrayOutputStream toDevice = PcConnectionTest.recordWrites(gatt);

        PcConnection pc = tab.connection;
        standIn.notifyApp(gatt, appSide,
                DeviceStandIn.rawFrame(PcConnectionTest.frame("{\"cmd\":\"HELLO\"}")));
        waitFor(() -> pc.connected);
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_open_editor));
        // its reset, share, greet and activation buttons each read what they do
        java.util.List<String> words = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.devtab_intensity_reset, R.id.devtab_intensity_export, R.id.devtab_pc_hello, R.id.devtab_pc_activate}) {
            View button = tab.configEditor.rootView.findViewById(id);
            words.add(button.isShown() ? ((TextView) button).getText().toString() : null);
        }
        assertEquals(java.util.Arrays.asList(tab.getString(R.string.intensity_reset), tab.getString(R.string.devtab_intensity_share),
                tab.getString(R.string.devtab_pc_hello), tab.getString(R.string.devtab_pc_activate)), words);
        // "Share or upload": its form's one-time and lock boxes can be ticked, the address row showing with
        // the lock box; the user cancels
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_intensity_export));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        View address = form.findViewById(R.id.edit_address);
        boolean hidden = !address.isShown();
        OverlaySetup.tap(form.findViewById(R.id.checkbox_onetime));
        OverlaySetup.tap(form.findViewById(R.id.checkbox_locked));
        assertEquals(java.util.Arrays.asList(true, true), java.util.Arrays.asList(hidden, address.isShown()));
        click(form, DialogInterface.BUTTON_NEGATIVE);
        // the PC's weapon changes while the editor is open: it shows that weapon's intensity, and "+" then OK
        // sends one more for that weapon, with its left and right
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(PcConnectionTest.frame("{\"cmd\":\"WEAPON\",\"id\":5,"
                + "\"weapon\":\"AKM\",\"intensity\":40,\"intensity_left\":30,\"intensity_right\":35}")));
        waitFor(() -> "40".contentEquals(tab.configEditor.intensityText.getText()));
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_intensity_plus));
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_intensity_apply));
        JSONObject command = PcConnectionTest.pcFrameSent(toDevice, "{\"cmd\":\"SET_INTENSITY\"");
        assertEquals("5 41 30 35", command.getInt("id") + " " + command.getInt("intensity") + " "
                + command.getInt("intensity_left") + " " + command.getInt("intensity_right"));
        // Save, named: the values set go to the PC as its game's user sensitivity and are stored for that
        // game; the same values saved again send nothing (the next frame is the greeting)
        DeviceScreensSetup.enterName(tab.activity, R.id.devtab_pc_save_keys, R.id.input, "keys one");
        assertEquals("[41,30,35]", PcConnectionTest.pcFrameSent(toDevice, "{\"cmd\":\"SET_USER_SENSITIVITY\"")
                .get("userSensitivity").toString());
        assertEquals("[41, 30, 35]", java.util.Arrays.toString(GameSettings.getInstance().getMouseUserSensitivity("NONE")));
        toDevice.reset();
        DeviceScreensSetup.enterName(tab.activity, R.id.devtab_pc_save_keys, R.id.input, "keys two");
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_pc_hello));
        assertEquals("HELLO", PcConnectionTest.pcFrameSent(toDevice, "{\"cmd\":\"").getString("cmd"));
        // while the link is up, its PC intensity entry opens the PC's adjustment page
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_pc_adjust));
        assertEquals(MouseAdjustmentActivity.class.getName(),
                Shadows.shadowOf(tab.activity).getNextStartedActivity().getComponent().getClassName());
        // an upload with the one-time box ticked: the PC answers EXPORT_INTENSITY with its intensity, which
        // reaches the web one-time and unlocked
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_intensity_export));
        form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Once");
        OverlaySetup.tap(form.findViewById(R.id.checkbox_onetime));
        click(form, DialogInterface.BUTTON_POSITIVE);
        PcConnectionTest.pcFrameSent(toDevice, "{\"cmd\":\"EXPORT_INTENSITY\"");
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput("{\"name\":\"Once\"}".getBytes());
        deflater.finish();
        byte[] data = new byte[200];
        data = java.util.Arrays.copyOf(data, deflater.deflate(data));
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(PcConnectionTest.frame("{\"cmd\":\"INTENSITY_DATA\"}")));
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(PcConnectionTest.frame(data)));
        waitFor(() -> tab.getString(R.string.intensity_uploaded, "Once").equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = new org.json.JSONArray(HttpHelper.fetchText(ApiUrls.buildIntensityUrl(
                "MOUSE_GAME_PACKAGE_NAME", false, null, false, false), null)).getJSONObject(0);
        assertEquals("one_time 1, locked 0", "one_time " + stored.get("one_time") + ", locked " + stored.get("locked"));
        // the editor is left through its close dialog (the share offer declined): Cancel stays; after "+",
        // "Send, save and close" sends and stores the new intensity and gives the tab back
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_editor_close));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_intensity_plus));
        OverlaySetup.tap(tab.configEditor.rootView.findViewById(R.id.devtab_editor_close));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[42, 30, 35] false", java.util.Arrays.toString(GameSettings.getInstance().getMouseUserSensitivity("NONE"))
                + " " + tab.configEditor.rootView.isShown());
        DeviceInfo.getInstance().disconnectDevice(entry.id, entry.address);
        waitFor(() -> !Device.getInstance().isStateConnected(entry.id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b4_qrImageImportsTheConfig() throws Exception {
        // Job B4: a picked QR image -> onActivityResult(101) -> decode -> fetch the shared config -> save -> DB.
        GameConfig gc = GameConfig.getInstance();
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = new Point(300, 400);
        File[] images = new File[2];
        for (int i = 0; i < 2; i++) { // two shared configs' QR images
            AtomicReference<String> code = new AtomicReference<>();
            assertTrue(gc.addConfig(app, "game.pkg", new ArrayList<>(List.of(key)), "from qr " + i, "me", "d", "", "Mouse",
                    true, true, false, false, false, true, (r, ok) -> code.set(ok ? r : "")));
            waitFor(() -> code.get() != null);
            images[i] = new File(app.getCacheDir(), "qr" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(images[i])) {
                new BarcodeEncoder().encodeBitmap(ApiUrls.buildShareLink("c", code.get()), BarcodeFormat.QR_CODE, 400, 400)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MainActivity main = openMain();
        WebStandIn.logInFromTab(WebStandIn.accountTab(main));
        DeviceSettingsFragment tab = WebStandIn.deviceTab(main);

        // The user's menu scan reads a wrong code, another web page's link; the first image is picked, then once more.
        scanFromMenu(main, tab, "https://menu.example/p/table7");
        pickAndSave(main, tab, images[0], 1);
        pickAndSave(main, tab, images[0], 1);
        // Scans of weapons-data links, whose offers the user declines, then leaves with Back; then the second image is picked.
        scanFromMenu(main, tab, ApiUrls.buildShareLink("r", "w1"));
        click(shownDialog(R.string.version_update_now), DialogInterface.BUTTON_NEGATIVE);
        scanFromMenu(main, tab, ApiUrls.buildShareLink("r", "w2"));
        shownDialog(R.string.version_update_now).onBackPressed();
        pickAndSave(main, tab, images[1], 2);
        GameConfig.Config[] saved = gc.getConfigs("game.pkg", "Mouse", false);
        assertEquals("from qr 0", saved[0].name);
        assertEquals(new Point(300, 400), GameConfig.parseConfig(saved[0].data).get(0).origin);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b4_qrImageWhoseCornersTheSearchMissesIsRead() throws Exception {
        // Job B4: about 3 in 100 share QRs drawn as the app draws them hide their corner marks from ZXing's search.
        String text = "https://menu.example/p/table/0123456789abcdef0123456789abcd107";
        assertEquals(text, DeviceSettingsFragment.decodeBitmap(
                new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400)));
    }

    /** The import menu's QR scan, the scanner reading this text. */
    private static void scanFromMenu(MainActivity main, DeviceSettingsFragment tab, String text) {
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_import));
        OverlaySetup.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /**
     * The import menu's image pick; the image is answered with the save dialog (other start-up answers, e.g. the
     * version check, may open theirs too), whose save and result's OK are tapped: the game then has this many configs.
     */
    private void pickAndSave(MainActivity main, DeviceSettingsFragment tab, File image, int configs) throws InterruptedException {
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_import));
        OverlaySetup.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> shownDialog(R.string.save) != null);
        click(shownDialog(R.string.save), DialogInterface.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(configs, GameConfig.getInstance().getConfigs("game.pkg", "Mouse", false).length);
    }

    /** The launcher's path to the main screen (from the splash). */
    private MainActivity openMain() {
        ShadowEnvironment.addExternalDir("external");
        WeaponDetectorClient.getInstance().resVersionInfo = null; // a new process knows no offer yet
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from_splash", true)).setup().get();
    }

    private static DeviceSettingsFragment deviceTab(MainActivity main) {
        return (DeviceSettingsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceSettingsFragment).findFirst().get();
    }

    @Test
    public void b1_fromTheStartAllFourModelsAdd() throws Exception {
        // Job B1 from the app's start: the models are the web stand-in's device.php answer, and all
        // four can be added.
        MainActivity main = openMain();
        DeviceSettingsFragment tab = deviceTab(main);
        Device device = Device.getInstance();
        waitFor(() -> device.lastSyncTime > 0);
        assertNotNull(device.findConfigByName("Mouse").getOtaService());
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_add_device));
        assertEquals(4, tab.deviceListHolder.getItemCount());
        for (int position : new int[] {1, 0, 2, 3}) { // the Mouse first: the first row stays selected
            OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_add_device));
            RecyclerView models = tab.deviceListHolder.view;
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            OverlaySetup.tap(DeviceScreensSetup.row(models, position));
            if (ShadowAlertDialog.getLatestAlertDialog() != before) { // Bluetooth or USB: Bluetooth
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            }
            ShadowLooper.idleMainLooper();
        }
        List<String> added = new ArrayList<>();
        for (Device.DeviceEntry entry : tab.deviceSelector.items) {
            added.add(entry.name);
        }
        assertEquals(List.of("Mouse", "GamePad", "Keyboard", "Cooler"), added);
    }

    /** Another user's app shares a config for the mouse game: posted straight to the stand-in as seed. */
    private void share(String name) {
        MouseConfig key = new MouseConfig();
        key.title = "Q";
        key.origin = new Point(10, 20);
        HttpHelper.postRequest(ApiUrls.buildConfigUrl(app, "Mouse", 1080, 2340, "MOUSE_GAME_PACKAGE_NAME", true, null,
                false, false), null, GameConfig.exportJson(app, "MOUSE_GAME_PACKAGE_NAME", new ArrayList<>(List.of(key)),
                name, "them", "d", "", "Mouse", false, false));
    }

    /**
     * The user's drag down on the config list through the window, from its top to the screen's foot, a
     * frame per move, and its release; then the refresh ends, its header is gone and the list shows the named config.
     */
    private static void pullDown(MainActivity main, DeviceSettingsFragment tab, String name) throws InterruptedException {
        SmartRefreshLayout list = tab.rootView.findViewById(R.id.devtab_config_refresh);
        OverlaySetup.tap(list); // the finger lands on it: scrolled to, shown, on the screen
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int y = at[1] + 5;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 100, y, 0));
        for (; y + 30 < window.getHeight(); y += 30) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + 100, y + 30, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 100, y, 0));
        waitFor(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the list's frames
            return list.getState() == RefreshState.None && !list.getRefreshHeader().getView().getGlobalVisibleRect(new Rect())
                    && listed(tab, name) >= 0;
        });
    }

    /** The config list's position of the fetched config of this name, or -1. */
    private static int listed(DeviceSettingsFragment tab, String name) {
        GameConfig.Config[] configs = tab.configAdapter.configs;
        for (int i = 0; i < configs.length; i++) {
            if (configs[i].name.equals(name)) {
                return tab.configAdapter.pairs.size() + i;
            }
        }
        return -1;
    }

    private AlertDialog shownDialog(int positiveText) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && app.getString(positiveText).contentEquals(
                    ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        DeviceScreensSetup.waitFor(done);
    }
}
