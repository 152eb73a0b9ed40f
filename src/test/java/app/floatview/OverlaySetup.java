package app.floatview;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.server.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.detect.GameInputManager;
import app.detect.WriteScheduler;
import app.settings.BaseOverlay;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;
import standin.DeviceStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the overlay tests need of the app's start: prefs, storage dirs, the DB, a fresh OverlayManager, and
 * DeviceInfo's receiver, through which the input server's top-app broadcast makes the game current.
 */
public final class OverlaySetup {
    public static OverlayManager init(String game) {
        Application app = RuntimeEnvironment.getApplication();
        GameSettings settings = GameSettings.getInstance();
        settings.context = app;
        settings.preferences = app.getSharedPreferences("ixvivel_pref", 0);
        com.ixvivel.game.util.AppStorage.getInstance().init(app);
        DbManager.instance = new DbManager(app);
        GameConfig.instance = null;
        OverlayManager.instance = null;
        Device.instance = null;
        OverlayManager manager = OverlayManager.getInstance();
        manager.context = app;
        DeviceInfo.getInstance().context = app;
        app.registerReceiver(DeviceInfo.getInstance().receiver, new IntentFilter("com.ixvivel.input.api.action.TOP_APP_CHANGED"));
        ApiServer server = new ApiServer("com.miracletek.game");
        server.shellBridge.context = app;
        server.setTopApp(game);
        ShadowLooper.idleMainLooper();
        return manager;
    }

    /**
     * A tap on the logo ball's centre as a user makes it. The ball counts a release within 500 ms of wall-clock
     * time as a tap, so a press released far off (no tap, as a user's earlier touch) first loads what a
     * press runs; a tap the machine still delayed past that window is made again, as a user would.
     */
    public static void tapLogo(OverlayManager manager) {
        ShadowLooper.idleMainLooper();
        float centre = manager.logoView.getWidth() / 2f;
        touch(manager.logoView, MotionEvent.ACTION_DOWN, centre, centre);
        touch(manager.logoView, MotionEvent.ACTION_UP, 400, centre);
        long deadline = System.currentTimeMillis() + 60000;
        do {
            touch(manager.logoView, MotionEvent.ACTION_DOWN, centre, centre);
            touch(manager.logoView, MotionEvent.ACTION_UP, centre, centre);
        } while (!manager.isViewAdded(manager.settingsView) && !manager.isViewAdded(manager.devicePanel)
                && System.currentTimeMillis() < deadline);
    }

    /** A user's tap on the shown main menu's row with this label. */
    public static void tapMenu(OverlayManager manager, int label) {
        assertTrue(manager.isViewAdded(manager.settingsView));
        OverlaySetup.tap(menuRow(manager.settingsView, label));
    }

    /** The menu's row with this label as the user sees it. */
    public static TextView menuRow(BaseOverlay menu, int label) {
        for (int i = 0; i < menu.adapter.getCount(); i++) {
            if (((BaseOverlay.Entry) menu.adapter.getItem(i)).label == label) {
                return (TextView) shownRow(menu.findViewById(com.miracletek.game.R.id.fv_menu_list), i);
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    /** The shown list's row at this position as the user sees it: the list laid out, swiped until the row is in view. */
    public static android.view.View shownRow(ListView list, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int swipes = 0; swipes < list.getCount() && position > list.getLastVisiblePosition(); swipes++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        for (int swipes = 0; swipes < list.getCount() && position < list.getFirstVisiblePosition(); swipes++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(row.isShown());
        return row;
    }

    /** A user's tap on the shown list's row at this position, which the list hands to its item listener. */
    public static void tapRow(ListView list, int position) {
        android.view.View row = shownRow(list, position);
        assertOnScreen(row, row.getWidth() / 2f, row.getHeight() / 2f);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * A user's tap on a view: after a layout pass, with the view brought into sight as a user scrolls to it; the
     * view must be shown, enabled, of some size, its centre on the screen and under no other window (assertOnScreen);
     * a layout pass follows the click.
     */
    public static boolean tap(android.view.View view) {
        ShadowLooper.idleMainLooper();
        // brought into sight again while the screen still moves it (a list above it filled meanwhile), as a user would
        int[] at = new int[2], now = new int[2];
        for (int i = 0; i < 10 && (i == 0 || !java.util.Arrays.equals(at, now)); i++) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            view.getLocationOnScreen(at);
            ShadowLooper.idleMainLooper();
            view.getLocationOnScreen(now);
        }
        assertOnScreen(view, view.getWidth() / 2f, view.getHeight() / 2f);
        if (view instanceof com.suke.widget.SwitchButton) {
            // a switch turns on a short press's release, not on a click, and takes its new state as its slide ends
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return true;
        }
        // a view that takes no touches leaves the tap to the nearest parent that does, as Android hands it on
        android.view.View taker = view;
        while (!taker.isClickable() && !taker.isLongClickable() && !taker.hasOnClickListeners()
                && taker.getParent() instanceof android.view.View) {
            taker = (android.view.View) taker.getParent();
        }
        boolean clicked = taker.isEnabled() && taker.performClick();
        ShadowLooper.idleMainLooper();
        return clicked;
    }

    /** The text of a view the user sees, which is shown. */
    public static String shownText(TextView view) {
        assertTrue(view + " is not shown", view.isShown());
        return view.getText().toString();
    }

    /**
     * The view is shown, enabled and of some size, and its point (x, y) is on the screen, within what its parents
     * show, and under no window above the view's own that takes touches there: overlay windows lie above the
     * activities' and dialogs' windows, a later window above an earlier of the same kind; a window that is
     * FLAG_NOT_TOUCH_MODAL (or FLAG_NOT_FOCUSABLE, which implies it) takes touches only within its bounds.
     */
    static void assertOnScreen(android.view.View view, float x, float y) {
        android.graphics.Rect seen = new android.graphics.Rect();
        android.view.View own = view.getRootView();
        int[] inWindow = new int[2];
        view.getLocationInWindow(inWindow);
        int sx = frame(own).left + inWindow[0] + (int) x, sy = frame(own).top + inWindow[1] + (int) y;
        assertTrue("not reachable: " + view, view.isShown() && view.isEnabled() && view.getWidth() > 0
                && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.contains(inWindow[0] + (int) x, inWindow[1] + (int) y) && screen(view).contains(sx, sy));
        java.util.List<android.view.View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (android.view.View window : windows) {
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            int order = Integer.compare(layer(params), layer((android.view.WindowManager.LayoutParams) own.getLayoutParams()));
            boolean above = order > 0 || order == 0 && windows.indexOf(window) > windows.indexOf(own);
            // a finished activity's windows are gone (Android removes them; Robolectric keeps them till destroy)
            android.content.Context context = window.findViewById(android.R.id.content) == null ? null
                    : window.findViewById(android.R.id.content).getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            above &= !(context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing());
            boolean bounded = (params.flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) != 0;
            assertTrue("under window " + window + " (" + params + "): " + view, !above
                    || window.getVisibility() != android.view.View.VISIBLE
                    || (params.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                    || bounded && !frame(window).contains(sx, sy));
        }
    }

    /** A window's layer: the system's (overlay) windows lie above the application's. */
    private static int layer(android.view.WindowManager.LayoutParams params) {
        return params.type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 1 : 0;
    }

    /** Where the window lies on the screen, placed by its gravity and offset as the window manager places it. */
    private static android.graphics.Rect frame(android.view.View window) {
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        android.graphics.Rect frame = new android.graphics.Rect();
        android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen(window), params.x, params.y, frame);
        return frame;
    }

    private static android.graphics.Rect screen(android.view.View view) {
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        return new android.graphics.Rect(0, 0, screen.widthPixels, screen.heightPixels);
    }

    static void touch(android.view.View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            ShadowLooper.idleMainLooper();
            assertOnScreen(view, x, y);
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** The game's weapons resource as installed; the app loads it (a logo tap reloads it). */
    static void installWeapons(String game, WeaponConfig config) {
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.context = RuntimeEnvironment.getApplication();
        WeaponDetectorClient.writeText(new File(client.getWeaponDir(), "weapons/" + game + "/config.json"),
                WeaponDetectorClient.gson.toJson(config));
    }

    /**
     * The weapons resource as a user gets it: from the app's start the device tab asks the web stand-in
     * for the newest one and offers it when the user comes back to the tab; its OK downloads the
     * stand-in's zip (which holds the detector game's config), unpacks it and reloads the game's config.
     */
    static void installWeapons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.resVersionInfo = null; // a new process knows no offer yet
        Process web = com.ixvivel.game.WebStandIn.start();
        try {
            com.ixvivel.game.device.DeviceScreensSetup.freeSpace();
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
            org.robolectric.android.controller.ActivityController<com.ixvivel.game.MainActivity> main = org.robolectric.Robolectric
                    .buildActivity(com.ixvivel.game.MainActivity.class, new android.content.Intent(app,
                            com.ixvivel.game.MainActivity.class).putExtra("from_splash", true)).setup();
            await(() -> client.resVersionInfo != null);
            // the user comes back to the tab, which offers it; a download the loaded machine broke off is
            // offered again at the next return, and taken again
            long deadline = System.currentTimeMillis() + 60000;
            do {
                main.pause().resume();
                android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                OverlaySetup.tap(offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
                android.app.AlertDialog progress = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                await(() -> !progress.isShowing());
            } while (!client.isAvailable() && System.currentTimeMillis() < deadline);
            assertTrue(client.isAvailable());
            main.pause().stop().destroy();
        } finally {
            com.ixvivel.game.WebStandIn.stop(web);
        }
    }

    /** The broadcasts sent so far, as a copy: the engine's and server's threads send meanwhile. */
    public static java.util.List<android.content.Intent> broadcasts() {
        return java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().toArray(new android.content.Intent[0]));
    }

    private static Application started;
    /** The device stand-in of the device connected last. */
    static DeviceStandIn standIn;

    /**
     * A device of this model picked on the device tab and connected over BLE through the in-app engine to
     * the device stand-in; the engine's DEV_STATE_CHANGED marks it connected in the app's registry.
     */
    public static Device.DeviceEntry connect(String model, String address) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = Device.getInstance();
        DeviceInfo info = DeviceInfo.getInstance();
        GameInputManager engine = GameInputManager.getInstance();
        if (started != app) {
            // a fresh start: the engine holds no device of an earlier test
            synchronized (engine.devices) {
                engine.devices.clear();
            }
            started = app;
            device.context = app;
            device.handler = new Handler(Looper.getMainLooper());
            loadModels();
            app.registerReceiver(device.stateReceiver, new IntentFilter("com.ixvivel.input.api.action.DEV_STATE_CHANGED"));
            GameSettings.getInstance().setWithoutActivateMode(true);
            engine.initialize(app);
            info.context = app;
            info.connect(true);
            // the client's connect runs on its executor: done, before a device is picked
            DeviceInfo.commandExecutor.submit(() -> null).get();
            await(info::isConnected);
        }
        // the adapter knows the device's name before the app may connect to its address (WriteScheduler:370)
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName(model);
        Device.DeviceEntry entry = device.allocateEntry(0, model);
        entry.address = address;
        Device.DeviceConfig config = device.findConfigByName(model);
        standIn = new DeviceStandIn("{\"r\":\"2.0\"}", UUID.fromString(config.getService()),
                UUID.fromString(config.getRx()), UUID.fromString(config.getTx()));
        info.connectDevice(entry.id, address);
        await(() -> engine.findDevice(entry.id) instanceof WriteScheduler && ((WriteScheduler) engine.findDevice(entry.id)).gatt != null);
        android.bluetooth.BluetoothGatt gatt = ((WriteScheduler) engine.findDevice(entry.id)).gatt;
        shadowOf(gatt).setGattCallback(com.ixvivel.game.device.DeviceScreensSetup.binderThread(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).addDiscoverableService(standIn.service);
        shadowOf(gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
        shadowOf(gatt).notifyConnection(address);
        await(() -> device.getEntryById(entry.id).state == 2);
        // the shadow GATT answers the descriptor write at once, before the app arms its 5 s watchdog
        // (WriteScheduler:111), which a device's later answer cancels: cancel it as that answer does
        ((WriteScheduler) engine.findDevice(entry.id)).cancelTimeout();
        return entry;
    }

    /** The device models RaApplication loads at start from the app's assets. */
    public static void loadModels() throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        Device.getInstance().context = app;
        Device.getInstance().configs = new com.google.gson.Gson().fromJson(new InputStreamReader(
                app.getAssets().open("devices/config.json")), Device.DeviceConfig[].class);
    }

    /** Waits up to 60 s for the app's state. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
