package com.ixvivel.game.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders. init(context) picks the root: the app's own folder under Android/data when
 * "public_storage_on_android_data" is set, else a folder on the shared external storage (which
 * needs all-files access on Android 11+). Each getter returns the folder itself for a null name,
 * else the named file inside it.
 */
public final class AppStorage {
    private static AppStorage instance;

    public File rootDir = null;
    public File cacheDir = null;

    public static synchronized AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    public final void init(Context context) {
        GameSettings settings = GameSettings.getInstance();
        File root = null;
        if (settings.preferences != null && settings.usePublicStorageOnAndroidData()) {
            root = context.getExternalFilesDir(null);
        } else {
            File external = Environment.getExternalStorageDirectory();
            if (external != null) {
                root = new File(external, "ixvivel");
            }
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        rootDir = root;
        cacheDir = context.getCacheDir();
    }

    private static File child(File dir, String name) {
        return name == null ? dir : new File(dir, name);
    }

    public final File getDir(String dirName, String name) {
        return child(new File(rootDir, dirName), name);
    }

    /** Device model configs (config.json downloaded by Device.ConfigDownloadTask). */
    public final File getDeviceFile(String name) {
        return getDir("devices", name);
    }

    /** Splash image and its config.json. */
    public final File getSplashFile(String name) {
        return getDir("splash", name);
    }

    /** The same folder as getSplashFile. */
    public final File resolveFile(String name) {
        return getSplashFile(name);
    }

    /** Files shared by link: type is "i" (intensity), "m" (macro), "c" (config) or "x" (batch). */
    public final File getSharedFile(String type, String name) {
        return child(getDir("shared", type), name);
    }

    /** Weapon resources: name.zip, the unpacked name/ folder and the "current" marker. */
    public final File getWeaponFile(String name) {
        return getDir("weapons", name);
    }

    public final File getDataFile(String name) {
        return getDir("data", name);
    }

    public final File getConfigFile(String name) {
        return getDir("config", name);
    }

    /** Downloaded APKs; DownloadThread opens the file directly, so the folder is made here. */
    public final File getApkFile(String name) {
        File dir = getDir("apk", null);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return getDir("apk", name);
    }
}
