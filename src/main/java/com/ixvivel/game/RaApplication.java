package com.ixvivel.game;

import Core2.ImageLog;
import Core2.StorageUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import app.detect.GameInputManager;
import floatview.DbManager;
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

import json.JsonReader;
import jsoncodec.AdjustmentCodec;

import imageloader.DisplayOptions;
import imageloader.ExecutorFactory;
import imageloader.ImageLoader;
import imageloader.ImageLoaderConfiguration;
import imageloader.ImageLoaderEngine;
import disccache.DiskCache;
import lrudisccache.LruDiskCache;
import unlimiteddisccache.UnlimitedDiskCache;
import memorycache.LruMemoryCache;
import imagedownload.BaseImageDownloader;
import imagedecode.BaseImageDecoder;
import filenaming.HashCodeFileNameGenerator;
import watchdog.Watchdog;

public class RaApplication extends Application {
    public int startedActivityCount = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();

        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));

        // GameSettings singleton: context and shared preferences
        {
            GameSettings settings = GameSettings.getInstance();
            settings.context = appContext;
            settings.preferences = appContext.getSharedPreferences("ixvivel_pref", 0);
            settings.preferences.registerOnSharedPreferenceChangeListener(settings.changeListener);
        }

        // Download DbManager singleton
        if (download.DbManager.instance == null) {
            download.DbManager.instance = new download.DbManager(appContext);
        }

        AppStorage.getInstance().init(appContext);
        Version.getInstance().loadLocalVersion(appContext);

        // Device singleton: context and device configs
        {
            Device device = Device.getInstance();
            device.context = appContext;
            device.deviceConfigs = null;

            File deviceDir = AppStorage.getInstance().getDeviceFile(null);
            if (!deviceDir.exists() && !deviceDir.mkdirs()) {
                AppHelper.logChunked("cannot create download device directory");
            }

            // Try override file first
            File configFile = AppStorage.getInstance().getDeviceFile("config.json");
            if (configFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(configFile);
                    InputStreamReader isr = new InputStreamReader(fis);
                    JsonReader jr = new JsonReader(isr);
                    jr.lenient = true;
                    Device.DeviceConfig[] configs = (Device.DeviceConfig[]) new AdjustmentCodec().read(jr, Device.DeviceConfig[].class);
                    device.deviceConfigs = configs;
                } catch (Exception e) {
                    AppHelper.logException("parse device info failed", e);
                } finally {
                    if (fis != null) {
                        try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }

            // Fall back to asset
            if (device.deviceConfigs == null) {
                InputStream is = null;
                AssetManager am = device.context.getAssets();
                try {
                    is = am.open("devices/config.json");
                    InputStreamReader isr = new InputStreamReader(is);
                    JsonReader jr = new JsonReader(isr);
                    jr.lenient = true;
                    Device.DeviceConfig[] configs = (Device.DeviceConfig[]) new AdjustmentCodec().read(jr, Device.DeviceConfig[].class);
                    device.deviceConfigs = configs;
                } catch (Exception e) {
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
            if (overlay.windowManager == null) {
                overlay.windowManager = (WindowManager) appContext.getSystemService("window");
            }
            overlay.start();
        }

        // WeaponDetectorClient.initialize + start
        {
            WeaponDetectorClient wdc = WeaponDetectorClient.getInstance();
            wdc.context = appContext;
            wdc.initialize();
            wdc.start();

            IntentFilter wFilt = new IntentFilter();
            wFilt.addAction("com.ixvivel.input.api.action.WEAPON_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.DRIVER_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.SIGHT_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.SIGHT_SWITCHER_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.FIGURE_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.ACCESSORY_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.VIBRATE");
            wFilt.addAction("com.ixvivel.input.api.action.BAG_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.GAME_STATUS_CHANGED");
            wFilt.addAction("com.ixvivel.input.api.action.ASSIST_START");
            wFilt.addAction("com.ixvivel.input.api.action.ASSIST_END");
            wdc.context.registerReceiver(wdc.receiver, wFilt);
        }

        // VibrationController singleton
        {
            VibrationController vc = VibrationController.getInstance();
            vc.vibrator = (Vibrator) appContext.getSystemService("vibrator");
        }

        // Splash directory and config
        {
            Splash sp = Splash.getInstance();
            File splashDir = AppStorage.getInstance().getSplashFile(null);
            if (!splashDir.exists() && !splashDir.mkdirs()) {
                AppHelper.logChunked("cannot create splash directory");
            }
            sp.loadConfig();
        }

        // Watchdog
        try {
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
            di.adbDiscoverer = discoverer;
            di.adbDiscoverer.startDiscovery();

            // Real screen size, stored as portrait width x height
            WindowManager wm = (WindowManager) appContext.getSystemService("window");
            if (wm != null) {
                di.display = wm.getDefaultDisplay();
            }
            if (di.display != null) {
                Point realSize = new Point();
                di.display.getRealSize(realSize);
                if (realSize.y > realSize.x) {
                    di.screenWidth = realSize.x;
                    di.screenHeight = realSize.y;
                } else {
                    di.screenWidth = realSize.y;
                    di.screenHeight = realSize.x;
                }
                di.screenRotation = di.display.getRotation();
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
            clientFilter.addAction("android.intent.action.SCREEN_ON");
            clientFilter.addAction("android.intent.action.SCREEN_OFF");
            clientFilter.addAction("android.intent.action.BATTERY_CHANGED");
            clientFilter.addAction("com.ixvivel.game.input_client.action.DRAW_OVERLAYS_FAILED");
            clientFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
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
            am.sessionId = GameSettings.getInstance().preferences.getString("session_id", "");
            am.refresh(true);
        }

        // UIL ImageLoader initialization
        {
            DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
            optionsBuilder.cacheInMemory = true;
            optionsBuilder.cacheOnDisk = true;
            DisplayOptions defaultOptions = new DisplayOptions(optionsBuilder);
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

            // Memory cache: 20% of the maximum heap
            if (builder.memoryCache != null) {
                ImageLog.log(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
            }
            builder.memoryCacheSize = (int)(20 / 100.0f * Runtime.getRuntime().maxMemory());
            // Disk cache: 100 files at most
            if (builder.diskCache != null) {
                ImageLog.log(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            builder.diskCacheFileCount = 100;
            // Disk cache size in bytes
            if (builder.diskCache != null) {
                ImageLog.log(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            builder.diskCacheSize = 5222400;
            builder.defaultDisplayOptions = defaultOptions;

            // Fill the fields that were not set with defaults
            if (builder.taskExecutor == null) {
                builder.taskExecutor = ExecutorFactory.createExecutor(3, 3, 1);
            } else {
                builder.customExecutor = true;
            }
            if (builder.taskExecutorForCachedImages == null) {
                builder.taskExecutorForCachedImages = ExecutorFactory.createExecutor(3, 3, 1);
            } else {
                builder.customExecutorForCachedImages = true;
            }
            Context configContext = builder.context;
            if (builder.diskCache == null) {
                if (builder.diskCacheFileNameGenerator == null) {
                    builder.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
                }
                HashCodeFileNameGenerator fileNameGenerator = builder.diskCacheFileNameGenerator;
                long diskCacheSize = builder.diskCacheSize;
                int diskCacheFileCount = builder.diskCacheFileCount;

                // Reserve directory on internal storage
                File reserveCacheDir = StorageUtils.getCacheDirectory(configContext, false);
                File individualReserveDir = new File(reserveCacheDir, "uil-images");
                if (individualReserveDir.exists() || individualReserveDir.mkdir()) {
                    reserveCacheDir = individualReserveDir;
                }

                DiskCache createdDiskCache = null;
                if (diskCacheSize > 0L || diskCacheFileCount > 0) {
                    File cacheDir = StorageUtils.getCacheDirectory(configContext, true);
                    File individualCacheDir = new File(cacheDir, "uil-images");
                    File lruCacheDir = !individualCacheDir.exists() && !individualCacheDir.mkdir()
                            ? cacheDir : individualCacheDir;
                    try {
                        createdDiskCache = new LruDiskCache(lruCacheDir, reserveCacheDir, fileNameGenerator,
                                diskCacheSize, diskCacheFileCount);
                    } catch (IOException e) {
                        ImageLog.error(e);
                    }
                }
                // Without limits, or if the limited cache could not be created
                if (createdDiskCache == null) {
                    File cacheDir = StorageUtils.getCacheDirectory(configContext, true);
                    createdDiskCache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, fileNameGenerator);
                }
                builder.diskCache = createdDiskCache;
            }
            if (builder.memoryCache == null) {
                int memoryCacheSize = builder.memoryCacheSize;
                if (memoryCacheSize == 0) {
                    // One eighth of the app's memory class
                    ActivityManager activityManager = (ActivityManager) configContext.getSystemService("activity");
                    int memoryClass = activityManager.getMemoryClass();
                    if ((configContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                        memoryClass = activityManager.getLargeMemoryClass();
                    }
                    memoryCacheSize = memoryClass * 1024 * 1024 / 8;
                }
                builder.memoryCache = new LruMemoryCache(memoryCacheSize);
            }
            if (builder.downloader == null) {
                builder.downloader = new BaseImageDownloader(configContext);
            }
            if (builder.decoder == null) {
                builder.decoder = new BaseImageDecoder();
            }
            if (builder.defaultDisplayOptions == null) {
                DisplayOptions.Builder simpleBuilder = new DisplayOptions.Builder();
                builder.defaultDisplayOptions = new DisplayOptions(simpleBuilder);
            }

            ImageLoaderConfiguration config = new ImageLoaderConfiguration(builder);
            ImageLoader imageLoader = ImageLoader.getInstance();
            synchronized (imageLoader) {
                if (imageLoader.configuration == null) {
                    ImageLog.debug("Initialize ImageLoader with configuration");
                    imageLoader.engine = new ImageLoaderEngine(config);
                    imageLoader.configuration = config;
                } else {
                    ImageLog.log(5, null,
                            "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
                }
            }
        }
    }
}
