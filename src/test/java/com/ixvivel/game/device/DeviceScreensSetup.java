package com.ixvivel.game.device;


import app.floatview.OverlaySetup;
import adbd.AdbDaemon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.ApiServer;
import com.miracletek.game.R;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import app.detect.GameInputManager;
import app.detect.WriteScheduler;
import app.floatview.DbManager;
import app.weapon.InputHub;
import standin.DeviceStandIn;

/**
 * What the platform and RaApplication set up for the device screens: the manifest's providers, prefs,
 * storage, DB and one device entry; the in-app engine; the device stand-in met over GATT.
 */
public final class DeviceScreensSetup {
    static Device.DeviceEntry init(String name, String address) {
        Application app = RuntimeEnvironment.getApplication();
        startManifestProviders(app);
        freeSpace();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        AppStorage.getInstance().init(app);
        DeviceInfo.getInstance().context = app;
        DbManager.instance = new DbManager(app);
        Device device = Device.getInstance();
        device.context = app;
        device.entries.clear();
        try {
            device.configs = new Gson().fromJson(new InputStreamReader(app.getAssets().open("devices/config.json")),
                    Device.DeviceConfig[].class);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            // The system knows a Bluetooth device by its name (the links' GATT needs it), before
            // the app may connect to its address.
            Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName(name);
        }
        Device.DeviceEntry entry = device.allocateEntry(0, name);
        entry.address = address;
        return entry;
    }

    /** Taps the device tab's button for a device screen, found by that screen's title. */
    public static void tapScreenButton(DeviceSettingsFragment tab, int title) {
        android.view.ViewGroup buttons = tab.rootView.findViewById(com.miracletek.game.R.id.devtab_screen_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (tab.getString(title).contentEquals(((android.widget.Button) buttons.getChildAt(i)).getText())) {
                OverlaySetup.tap(buttons.getChildAt(i));
            }
        }
    }

    /** The storage has room (Robolectric's StatFs reports none, and a download of known length checks it first). */
    public static void freeSpace() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /** Android creates the manifest's content providers as the app's process starts; Robolectric does not. */
    public static void startManifestProviders(Application app) {
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * What RaApplication starts in the no-activation mode (the user's mode choice): Device's and
     * DeviceInfo's receivers, the in-app engine, then the client, which connects to that engine.
     */
    static void startInAppEngine() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        GameSettings.getInstance().setWithoutActivateMode(true);
        Device device = Device.getInstance();
        device.handler = new Handler(Looper.getMainLooper());
        app.registerReceiver(device.stateReceiver, new IntentFilter("com.ixvivel.input.api.action.DEV_STATE_CHANGED"));
        app.registerReceiver(DeviceInfo.getInstance().receiver, new IntentFilter("com.ixvivel.input.api.action.DFU_CHANGED"));
        GameInputManager.getInstance().initialize(app);
        DeviceInfo.getInstance().startConnectPoll();
    }

    /** The GATT layout of the models in assets devices/config.json (write rx, notify tx). */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID RX = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID TX = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * The engine's GATT link to the entry (made by connectDevice) meets the stand-in's services, which
     * then reports its info on the notify characteristic.
     */
    public static WriteScheduler connectStandIn(Device.DeviceEntry entry, DeviceStandIn standIn, BluetoothGattService... more)
            throws Exception {
        waitFor(() -> GameInputManager.getInstance().findDevice(entry.id) instanceof WriteScheduler
                && ((WriteScheduler) GameInputManager.getInstance().findDevice(entry.id)).gatt != null);
        // The engine is done with the connect command once the client's command queue has run past it.
        DeviceInfo.commandExecutor.submit(() -> null).get(60, TimeUnit.SECONDS);
        WriteScheduler link = (WriteScheduler) GameInputManager.getInstance().findDevice(entry.id);
        meet(link.gatt, link.gattCallback, entry.address, standIn, more);
        waitFor(() -> link.getConnectionState() == 2);
        standIn.notifyApp(link.gatt, Shadows.shadowOf(link.gatt).getGattCallback(), DeviceStandIn.infoFrame(standIn.infoJson));
        return link;
    }

    /** A GATT connection of the app (or of the input server) to the address meets the stand-in's services. */
    public static void meet(BluetoothGatt gatt, BluetoothGattCallback app, String address, DeviceStandIn standIn,
            BluetoothGattService... more) {
        Shadows.shadowOf(gatt).setGattCallback(binderThread(app, standIn.received));
        Shadows.shadowOf(gatt).addDiscoverableService(standIn.service);
        Shadows.shadowOf(gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
        for (BluetoothGattService service : more) {
            Shadows.shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                Shadows.shadowOf(gatt).allowCharacteristicNotification(c);
            }
        }
        Shadows.shadowOf(gatt).notifyConnection(address);
    }

    /**
     * Robolectric's GATT calls the app's callback inside the app's own call (a write completes before
     * writeCharacteristic returns); Android's Bluetooth stack calls it later on its binder thread.
     * This delivers the callbacks that way: in order, on one thread of their own.
     */
    public static BluetoothGattCallback binderThread(BluetoothGattCallback app) {
        return binderThread(app, new java.util.ArrayList<>());
    }

    /** The same, and each value the app wrote reaches the device: it is kept in written. */
    public static BluetoothGattCallback binderThread(BluetoothGattCallback app, java.util.List<byte[]> written) {
        ExecutorService binder = Executors.newSingleThreadExecutor();
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                binder.execute(() -> app.onConnectionStateChange(gatt, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                binder.execute(() -> app.onServicesDiscovered(gatt, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                binder.execute(() -> app.onDescriptorWrite(gatt, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                synchronized (written) {
                    written.add(value);
                }
                binder.execute(() -> {
                    c.setValue(value);
                    app.onCharacteristicWrite(gatt, c, status);
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                byte[] value = c.getValue().clone();
                binder.execute(() -> {
                    // the next notification sets the same characteristic's value (DeviceStandIn.notifyApp)
                    synchronized (c) {
                        c.setValue(value);
                        app.onCharacteristicChanged(gatt, c);
                    }
                });
            }
        };
    }

    /**
     * What the device read after its first blocks, the blocks in a row: the app's writes come in blocks of up to
     * 20 bytes, and writes made while one is on its way go out joined.
     */
    static String written(DeviceStandIn device, int fromBlock) {
        StringBuilder read = new StringBuilder();
        synchronized (device.received) {
            device.received.subList(fromBlock, device.received.size()).forEach(block -> read.append(frame(block)));
        }
        return read.toString();
    }

    /** A frame's bytes as written() shows them. */
    static String frame(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static String frame(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        return frame(frame);
    }

    /** Polls the app's state until it is reached; the 60 s deadline only ends a hung run. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(done);
    }

    /**
     * A test class reaching the device screens from the app's start (RaApplication, the web stand-in
     * up); after each test the in-app engine, the overlays, the PC link and the open databases end with the process.
     */
    public abstract static class FromTheStart extends com.ixvivel.game.WebStandIn.UpFromStart {
        @org.junit.After
        public void endEngine() {
            GameInputManager.instance = null;
            app.floatview.OverlayManager.instance = null;
            com.ixvivel.game.util.PcConnection.instance = null;
            DbManager.instance = null;
            app.download.DbManager.instance = null;
        }
    }

    /** The launcher's path to the main screen (from the splash) and its device tab. */
    public static DeviceSettingsFragment openDeviceTab() {
        ShadowEnvironment.addExternalDir("external");
        WeaponDetectorClient.getInstance().resVersionInfo = null; // a new process knows no offer yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("from_splash", true)).setup().get();
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // skip what the main screen started before
        }
        return (DeviceSettingsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceSettingsFragment).findFirst().get();
    }

    /** Taps the tab's button for a screen and starts the activity it opens, as Android would. */
    public static <T extends Activity> T openScreen(DeviceSettingsFragment tab, int title, Class<T> type) {
        tapScreenButton(tab, title);
        Intent next = Shadows.shadowOf(tab.requireActivity()).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The word a user reads by each switch, slider and list a screen shows, by the control's id name
     * (null: none): the shown text just before or after it among its parent's views, at most a line
     * above or below it.
     */
    public static java.util.Map<String, String> wordsBesideControls(View root) {
        java.util.Map<String, String> words = new java.util.LinkedHashMap<>();
        android.view.ViewGroup group = root instanceof android.view.ViewGroup ? (android.view.ViewGroup) root : null;
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            View control = group.getChildAt(i);
            if (!(control instanceof com.suke.widget.SwitchButton || control instanceof com.xw.repo.BubbleSeekBar
                    || control instanceof android.widget.SeekBar || control instanceof android.widget.Spinner)) {
                words.putAll(wordsBesideControls(control));
            } else if (control.isShown()) {
                String word = null;
                int[] at = new int[2];
                int[] nearAt = new int[2];
                control.getLocationOnScreen(at);
                for (View near : new View[] {group.getChildAt(i - 1), group.getChildAt(i + 1)}) {
                    if (word == null && near instanceof TextView && !(near instanceof android.widget.Button) && near.isShown()
                            && ((TextView) near).length() > 0) {
                        near.getLocationOnScreen(nearAt);
                        if (nearAt[1] + 2 * near.getHeight() >= at[1] && nearAt[1] - near.getHeight() <= at[1] + control.getHeight()) {
                            word = ((TextView) near).getText().toString();
                        }
                    }
                }
                words.put(control.getId() == View.NO_ID ? control.toString() : root.getResources().getResourceEntryName(control.getId()), word);
            }
        }
        return words;
    }

    /** A row of a list as the user sees it: the list laid out and scrolled to the row. */
    public static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of a list its screen fills by the pull-to-refresh it starts: the header's animation, then the request's rows. */
    static View refreshedRow(RecyclerView list, int count, int position) throws InterruptedException {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return row(list, position);
    }

    /** Taps a button that asks for a name, types it into the dialog's field and taps the dialog's positive button. */
    static void enterName(Activity screen, int button, int field, String name) {
        OverlaySetup.tap(screen.findViewById(button));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(field)).setText(name);
        OverlaySetup.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    /** Adds a model from the tab's model list (its shown name); activated, by Bluetooth. */
    public static Device.DeviceEntry addModel(DeviceSettingsFragment tab, String shown) {
        OverlaySetup.tap(tab.rootView.findViewById(R.id.devtab_add_device));
        for (int i = 0; i < tab.deviceListHolder.getItemCount(); i++) {
            View model = row(tab.deviceListHolder.view, i);
            if (shown.contentEquals(((TextView) model.findViewById(R.id.devtab_row_name)).getText())) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                OverlaySetup.tap(model);
                if (ShadowAlertDialog.getLatestAlertDialog() != before) { // Bluetooth or USB: Bluetooth
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                }
                ShadowLooper.idleMainLooper();
            }
        }
        return tab.deviceSelector.items.get(tab.deviceSelector.items.size() - 1);
    }

    /**
     * The user's way to a connected device without activation: the mode switched on in the tab's
     * device settings (its capture consent left unanswered), the model added from the tab's list and
     * connected from its row. The system has Bluetooth on, the app allowed to connect and the device
     * bonded under its name; the stand-in meets the engine's GATT link and reports its info.
     */
    public static WriteScheduler connectFromTab(DeviceSettingsFragment tab, String model, String address, DeviceStandIn standIn,
            BluetoothGattService... more) throws Exception {
        bond(model, address);
        switchOnWithoutActivation(tab);
        Device.DeviceEntry entry = addModel(tab, model);
        View row = row(tab.rootView.findViewById(R.id.devtab_device_list), tab.deviceSelector.items.indexOf(entry));
        OverlaySetup.tap(row.findViewById(R.id.devtab_row_action));
        return connectStandIn(entry, standIn, more);
    }

    /** The system has Bluetooth on, the app allowed to connect and the device bonded under its model's name. */
    static void bond(String model, String address) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(model);
        Shadows.shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Shadows.shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
    }

    /**
     * Activation through adbd by the calls the guide's keypad makes (PairButtonListener), without the
     * guide: the app pairs with the code adbd shows and has it run the input server's start command;
     * the client then connects to that server.
     */
    public static void activate(AdbDaemon adbd, String code) throws Exception {
        Activation.packageService();
        DeviceInfo client = DeviceInfo.getInstance();
        client.serverPort = Activation.freePort();
        AdbManager adb = AdbManager.getInstance(RuntimeEnvironment.getApplication());
        org.junit.Assert.assertTrue(adb.pair(adbd.getPairingPort(), code));
        adb.activate(adbd.getConnectPort(), client.serverPort).join(60000);
        waitFor(client::isConnected);
    }

    /**
     * Activated, the user's way to a connected device: the model added from the tab's list and
     * connected from its row (the device bonded); the input server's GATT link meets the stand-in,
     * which reports its info.
     */
    public static WriteScheduler connectActivated(DeviceSettingsFragment tab, String model, String address,
            DeviceStandIn standIn, BluetoothGattService... more) throws Exception {
        bond(model, address);
        Device.DeviceEntry entry = addModel(tab, Device.getInstance().findConfigByName(model).getDisplayMame());
        OverlaySetup.tap(row(tab.rootView.findViewById(R.id.devtab_device_list), tab.deviceSelector.items.indexOf(entry))
                .findViewById(R.id.devtab_row_action));
        ApiServer server = InputHub.getInstance().server;
        waitFor(() -> server.findDevice(entry.id) instanceof WriteScheduler && ((WriteScheduler) server.findDevice(entry.id)).gatt != null);
        WriteScheduler link = (WriteScheduler) server.findDevice(entry.id);
        meet(link.gatt, link.gattCallback, address, standIn, more);
        waitFor(() -> Device.getInstance().isStateConnected(entry.id));
        standIn.notifyApp(link.gatt, Shadows.shadowOf(link.gatt).getGattCallback(), DeviceStandIn.infoFrame(standIn.infoJson));
        return link;
    }

    /**
     * The no-activation mode switched on in the tab's device settings (its capture consent left
     * unanswered); the client then connects to the in-app engine.
     */
    static void switchOnWithoutActivation(DeviceSettingsFragment tab) throws InterruptedException {
        SettingsActivity settings = openScreen(tab, R.string.device_settings, SettingsActivity.class);
        com.suke.widget.SwitchButton mode = settings.findViewById(R.id.checkbox_without_activate_mode);
        if (!mode.isChecked()) { // a second device: the user sees the mode already on
            OverlaySetup.tap(mode);
        }
        ShadowLooper.idleMainLooper();
        settings.onBackPressed();
        // The client's next try (a second after the last) finds the in-app engine.
        DeviceInfo client = DeviceInfo.getInstance();
        waitFor(() -> client.isConnected() || client.handler.hasCallbacks(client.relayListener));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(client::isConnected);
    }
}
