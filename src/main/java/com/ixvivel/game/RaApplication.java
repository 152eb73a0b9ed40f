/*
 * Runs once per process start and sets up the app-wide singletons in a fixed order: settings,
 * storage, version, device configs, overlay, weapon detector, vibration, splash, watchdog,
 * activity tracking, device info, account and image loader. Later steps rely on earlier ones:
 * AppStorage must be initialised before its device and splash paths are used, and GameSettings
 * preferences must exist before AccountManager reads the session id. Each singleton gets the
 * application context, and several register broadcast receivers on it, so those receivers stay
 * registered for the life of the process. Most failures are only logged, so startup continues with
 * partial state.
 */
package com.ixvivel.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import app.detect.GameInputManager;
import app.floatview.DbManager;
import app.floatview.OverlayManager;

import com.ixvivel.game.device.AdbPortCallback;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.VibrationController;
import com.ixvivel.game.util.Version;

import io.vallelia.adb.NsdDiscoverer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import watchdog.Watchdog;

public class RaApplication extends Application {
    /**
     * Net count of activities between onStart and onStop, changed only by the lifecycle callbacks
     * registered below; 0 means no activity is visible.
     */
    public int startedActivityCount = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();

        // Installed first so that an uncaught exception thrown by any later step of this method,
        // or on any thread afterwards, goes to CrashLogHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));

        // GameSettings singleton: context and shared preferences
        {
            GameSettings settings = GameSettings.getInstance();
            settings.context = appContext;
            // These preferences are read again near the end of onCreate for the saved session id,
            // so this block must stay ahead of the AccountManager block.
            settings.preferences = appContext.getSharedPreferences("ixvivel_pref", 0);
            settings.preferences.registerOnSharedPreferenceChangeListener(settings.changeListener);
        }

        // Download DbManager singleton
        if (app.download.DbManager.instance == null) {
            // The null check keeps an instance that already exists instead of replacing it.
            app.download.DbManager.instance = new app.download.DbManager(appContext);
        }

        // Must come before the getDeviceFile and getSplashFile calls below, which resolve their
        // paths through AppStorage.
        AppStorage.getInstance().init(appContext);
        Version.getInstance().loadLocalVersion(appContext);

        // Device singleton: context and device configs
        {
            Device device = Device.getInstance();
            device.context = appContext;
            // Cleared so the asset fallback below runs whenever the override file is missing or
            // fails to parse.
            device.configs = null;

            File deviceDir = AppStorage.getInstance().getDeviceFile(null);
            // A failed mkdirs is only logged; startup continues, and the override file simply will
            // not be found.
            if (!deviceDir.exists() && !deviceDir.mkdirs()) {
                AppHelper.logChunked("cannot create download device directory");
            }

            // Try override file first
            File configFile = AppStorage.getInstance().getDeviceFile("config.json");
            // A config.json in the device directory takes priority over the copy bundled in the
            // APK assets.
            if (configFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(configFile);
                    InputStreamReader isr = new InputStreamReader(fis);
                    JsonReader jr = new JsonReader(isr);
                    // Lenient mode lets the reader accept JSON that strict parsing would reject,
                    // such as unquoted names or comments.
                    jr.setLenient(true);
                    Device.DeviceConfig[] configs = (Device.DeviceConfig[]) new Gson().fromJson(jr, Device.DeviceConfig[].class);
                    device.configs = configs;
                } catch (Exception e) {
                    // On any parse or read error configs stays null, so the bundled asset is tried
                    // next.
                    AppHelper.logException("parse device info failed", e);
                } finally {
                    // Closing the file stream in finally releases the file on success and on
                    // failure alike.
                    if (fis != null) {
                        try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }

            // Fall back to asset
            if (device.configs == null) {
                InputStream is = null;
                AssetManager am = device.context.getAssets();
                try {
                    is = am.open("devices/config.json");
                    InputStreamReader isr = new InputStreamReader(is);
                    JsonReader jr = new JsonReader(isr);
                    jr.setLenient(true);
                    Device.DeviceConfig[] configs = (Device.DeviceConfig[]) new Gson().fromJson(jr, Device.DeviceConfig[].class);
                    device.configs = configs;
                } catch (Exception e) {
                    // If the asset also fails, device.configs is left null for the rest of the
                    // run.
                    AppHelper.logException("parse device info failed", e);
                } finally {
                    if (is != null) {
                        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }

            // Register the device state receiver
            device.handler = new Handler();
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED");
            // The state receiver is registered only after the handler is set, so a broadcast
            // arriving straight away finds the handler in place.
            device.context.registerReceiver(device.stateReceiver, stateFilter);
        }

        // DbManager (floatview) singleton
        if (DbManager.instance == null) {
            DbManager.instance = new DbManager(appContext);
        }

        // OverlayManager.start
        {
            OverlayManager overlay = OverlayManager.getInstance();
            overlay.context = appContext;
            // An existing windowManager is kept; it is looked up only when unset, and both fields
            // are filled before start().
            if (overlay.windowManager == null) {
                overlay.windowManager = (WindowManager) appContext.getSystemService("window");
            }
            overlay.start();
        }

        // WeaponDetectorClient.initialize + start
        {
            WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
            wdc.context = appContext;
            // initialize runs before start, and the receiver is registered only after both, so
            // broadcasts reach an already started client.
            wdc.initialize();
            wdc.start();

            IntentFilter wFilt = new IntentFilter();
            wFilt.addAction("com.ixvivel.input.api.action.WEAPON_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.DRIVER_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.ACCESSORY_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.VIBRATE");
            wFilt.addAction("com.ixvivel.input.api.action.BAG_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.GAME_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.ASSIST_START");
            wFilt.addAction("com.ixvivel.input.api.action.ASSIST_END");
            // A single receiver handles all twelve actions above.
            wdc.context.registerReceiver(wdc.receiver, wFilt);
        }

        // VibrationController singleton
        {
            VibrationController vc = VibrationController.getInstance();
            // getSystemService may return null on devices without a vibrator, so vc.vibrator can
            // be null.
            vc.vibrator = (Vibrator) appContext.getSystemService("vibrator");
        }

        // Splash directory and config
        {
            Splash sp = Splash.getInstance();
            File splashDir = AppStorage.getInstance().getSplashFile(null);
            // The splash directory is created before loadConfig, which reads from it; a failed
            // mkdirs is only logged.
            if (!splashDir.exists() && !splashDir.mkdirs()) {
                AppHelper.logChunked("cannot create splash directory");
            }
            sp.loadConfig();
        }

        // Watchdog
        try {
            // Any Exception from getting or initialising the watchdog is swallowed, so a watchdog
            // failure cannot stop the steps after it.
            Watchdog.getInstance();
            Watchdog.init(this);
        } catch (Exception ignored) {
        }

        // Tracks whether any activity is started
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(Activity a, Bundle b) {}
            @Override
            public final void onActivityStarted(Activity a) {
                // Only the 0 to 1 transition marks the app as foreground. When one activity opens
                // another, the new one starts before the old one stops, so the count goes 1, 2, 1
                // and never reaches 0 in between.
                startedActivityCount++;
                if (startedActivityCount == 1) {
                    DeviceInfo.getInstance().inBackground = false;
                }
            }
            @Override
            public final void onActivityResumed(Activity a) {}
            @Override
            public final void onActivityPaused(Activity a) {}
            @Override
            public final void onActivityStopped(Activity a) {
                // Reaching 0 means the last visible activity has stopped, so the app is flagged as
                // in background.
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    DeviceInfo.getInstance().inBackground = true;
                }
            }
            @Override
            public final void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override
            public final void onActivityDestroyed(Activity a) {}
        });

        // DeviceInfo init
        {
            DeviceInfo di = DeviceInfo.getInstance();
            di.context = appContext;
            di.powerManager = (PowerManager) appContext.getSystemService("power");
            // Defaults are set before DeviceInfo's receiver is registered below, so no broadcast
            // can be handled while these fields still hold earlier values.
            di.clientState = 0;
            di.clientStateBefore = 0;
            di.topPackage = "";
            di.screenWidth = 0;
            di.screenHeight = 0;
            di.screenRotation = 0;
            di.scaledRange = false;
            di.inputSession = null;

            // Discover ADB TLS connect services
            NsdDiscoverer discoverer = new NsdDiscoverer(
                    di.context.getApplicationContext(),
                    "_adb-tls-connect._tcp",
                    new AdbPortCallback(di)
            );
            // The discoverer is stored on DeviceInfo and started right away; AdbPortCallback gets
            // the same DeviceInfo so results reach it.
            di.adbDiscoverer = discoverer;
            di.adbDiscoverer.startDiscovery();

            // Real screen size, stored as portrait width x height
            WindowManager wm = (WindowManager) appContext.getSystemService("window");
            if (wm != null) {
                // If wm is null, display keeps whatever value it already had and the null check
                // below decides whether sizes are set.
                di.display = wm.getDefaultDisplay();
            }
            if (di.display != null) {
                Point realSize = new Point();
                di.display.getRealSize(realSize);
                // The shorter side always becomes the width. A landscape real size of 2400x1080 is
                // stored as 1080 wide and 2400 high, and a portrait 1080x2400 is stored unchanged.
                if (realSize.y > realSize.x) {
                    di.screenWidth = realSize.x;
                    di.screenHeight = realSize.y;
                } else {
                    di.screenWidth = realSize.y;
                    di.screenHeight = realSize.x;
                }
                // The rotation is the display's Surface rotation constant (0 to 3); unlike the
                // sizes, it is not normalised.
                di.screenRotation = di.display.getRotation();
                // the joystick's square area (JoystickMappingView.getAreaSize), half the shorter side:
                // it fits the default joystick origin (308, 805 of 1080 * 1080, ButtonLabelUpdater)
                di.joystickAreaSize = di.screenWidth / 2;
                AppHelper.logChunked("setup screen size: " + di.screenWidth + "x" + di.screenHeight);
            }

            // Register DeviceInfo's receiver for device actions
            IntentFilter clientFilter = new IntentFilter();
            clientFilter.addAction("com.ixvivel.input.api.action.TOP_APP_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.SCREEN_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            clientFilter.addAction("com.ixvivel.input.api.action.INPUT_SERVER_STARTED");
            clientFilter.addAction("com.ixvivel.input.api.action.GRAB_FAILED");
            clientFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.FPS_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.MOUSE_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.WEAPON_RES_PATH_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.APM_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_KEY_DOWN");
            clientFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_KEY_UP");
            clientFilter.addAction("com.ixvivel.input.api.action.FINGER_DOWN");
            clientFilter.addAction("com.ixvivel.input.api.action.FINGER_UP");
            clientFilter.addAction("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_SUPPORT_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.BLOCK_UNTRUSTED_TOUCHES_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.DFU_CHANGED");
            clientFilter.addAction("com.ixvivel.input.api.action.PC_DATA");
            clientFilter.addAction("com.ixvivel.game.device.action.USB_DEVICE_CONNECTED");
            clientFilter.addAction("com.ixvivel.game.device.action.USB_DEVICE_DISCONNECTED");
            clientFilter.addAction("com.ixvivel.game.device.action.USB_DEVICE_ERROR");
            clientFilter.addAction("android.intent.action.SCREEN_ON");
            clientFilter.addAction("android.intent.action.SCREEN_OFF");
            clientFilter.addAction("android.intent.action.BATTERY_CHANGED");
            clientFilter.addAction("com.ixvivel.game.input_client.action.DRAW_OVERLAYS_FAILED");
            clientFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            // These actions are registered on the application context, so the receiver stays
            // active for the whole process rather than one activity.
            di.context.registerReceiver(di.receiver, clientFilter);

            // startConnectPoll
            di.startConnectPoll();

            // GameInputManager.initialize (non-USB mode)
            if (!DeviceInfo.getInstance().isUsbMode()) {
                GameInputManager.getInstance().initialize(appContext);
            }
        }

        // AccountManager init
        {
            AccountManager am = AccountManager.getInstance();
            am.context = appContext;
            // With no saved session, the id is an empty string rather than null.
            am.sessionId = GameSettings.getInstance().preferences.getString("session_id", "");
            am.verify(true);
        }

        // UIL ImageLoader initialization: memory cache 20% of the heap, disk cache of at most 100
        // files and 5222400 bytes, images cached in memory and on disk by default
        {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The Application itself is passed as the context, so the loader's caches are tied to
            // the process and not to an activity.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheSizePercentage(20)
                    .diskCacheFileCount(100)
                    .diskCacheSize(5222400)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            // Runs last in onCreate; any image display call made before this point would find the
            // loader uninitialised.
            ImageLoader.getInstance().init(config);
        }
    }
}
