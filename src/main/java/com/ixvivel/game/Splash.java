/*
 * Keeps the splash configuration in one lazily created Splash instance. SplashUpdateTask fetches
 * JSON from a URL in the background. When the image name in that JSON differs from the current
 * one, it downloads the image into app storage, and it writes the raw JSON to config.json. On
 * success, onPostExecute records the time and calls loadConfig, which parses config.json with
 * lenient Gson into info and deletes the previous image when the name changes. The colour and
 * message getters use info.pushInfo only between its start and end times, and updating is reset to
 * false whenever the task ends.
 */
package com.ixvivel.game;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

public final class Splash {

    /**
     * Stays null until loadConfig parses a config, and each load replaces it whole.
     */
    public SplashInfo info;
    public boolean updating;
    /**
     * Wall-clock milliseconds of the last successful update; 0 means none yet.
     */
    public long lastUpdated;
    public static Splash instance;

    public Splash() {
        lastUpdated = 0;
        updating = false;
        info = null;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, with no
     * locking.
     */
    public static Splash getInstance() {
        if (instance == null)
            instance = new Splash();
        return instance;
    }

    public int getBackgroundColor() {
        long now = System.currentTimeMillis();
        // The window is half-open: start is inclusive and end is exclusive, both in epoch
        // milliseconds like System.currentTimeMillis. With start 1000 and end 2000, now 1999 uses
        // the push colour and now 2000 falls back to white.
        if (info != null &&
                info.pushInfo != null &&
                info.pushInfo.background != null &&
                now >= info.pushInfo.start &&
                now < info.pushInfo.end) {
            // A colour string that Color.parseColor rejects falls back to white, the same as
            // having no push info.
            try {
                return Color.parseColor(info.pushInfo.background);
            } catch (Exception e) {
                return Color.WHITE;
            }
        }
        return Color.WHITE;
    }

    public String getPushMessage() {
        long now = System.currentTimeMillis();
        // Inside the window, the result can still be null if the push section has no message.
        return info != null &&
                info.pushInfo != null &&
                now >= info.pushInfo.start &&
                now < info.pushInfo.end ? info.pushInfo.message : null;
    }

    /**
     * Uses the same window rule as getBackgroundColor, but reads foreground and defaults to black.
     */
    public int getForegroundColor() {
        long now = System.currentTimeMillis();
        if (info != null &&
                info.pushInfo != null &&
                info.pushInfo.foreground != null &&
                now >= info.pushInfo.start &&
                now < info.pushInfo.end) {
            try {
                return Color.parseColor(info.pushInfo.foreground);
            } catch (Exception e) {
                return Color.BLACK;
            }
        }
        return Color.BLACK;
    }

    public void loadConfig() {
        File configFile = AppStorage.getInstance().resolveFile("config.json");
        // Without config.json, info keeps its current value.
        if (!configFile.exists())
            return;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(configFile);
            Reader in = new InputStreamReader(fis);
            JsonReader reader = new JsonReader(in);
            reader.setLenient(true);

            // The previous info is kept so its image name can be compared with the new one.
            SplashInfo tmp = info;
            info = (SplashInfo) new Gson().fromJson(reader, SplashInfo.class);
            // remove the image of the previous config when the new one names another
            if (tmp != null && tmp.name != null && !tmp.name.equals(info.name)) {
                // The old image is deleted only when its canonical path lies inside the storage
                // folder, so a name such as ../x never removes files outside it.
                File tmpFile = AppStorage.getInstance().resolveFile(tmp.name);
                if (isInsideStorage(tmpFile))
                    tmpFile.delete();
            }
        } catch (Exception e) {
            // Read and parse errors are logged, not rethrown. If fromJson itself throws, info
            // keeps its previous value.
            AppHelper.logException("parse splash config failed", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs with the config URL as its parameter. It returns true once the fetched config has been
     * handled, and false on a rejected path, a failed download or any thrown error.
     */
    public static final class SplashUpdateTask extends AsyncTask<String, Integer, Boolean> {

        public final Splash splash;

        public SplashUpdateTask(final Splash splash) {
            this.splash = splash;
        }

        @Override
        public final Boolean doInBackground(final String... params) {
            try {
                // Only the first parameter is read, so execute must be given the config URL.
                String url = params[0];
                String content = HttpHelper.fetchText(url, null);
                AppHelper.logChunked(content);
                SplashInfo newInfo = (SplashInfo) new Gson().fromJson(content, SplashInfo.class);
                // download
                if (newInfo == null || (
                        splash.info != null &&
                                splash.info.name != null &&
                                splash.info.name.equals(newInfo.name))) {
                    // skip update attachment
                } else if (!TextUtils.isEmpty(newInfo.name) && !TextUtils.isEmpty(newInfo.url)) {
                    File attName = AppStorage.getInstance().resolveFile(newInfo.name);
                    // A name that resolves outside storage ends the task with false before
                    // anything is written.
                    if (!isInsideStorage(attName))
                        return false;
                    // An existing file with that name is reused instead of downloaded again.
                    if (!attName.exists()) {
                        AppHelper.logChunked("download splash: " + newInfo.url);
                        // A failed download returns false, so config.json stays as it was and
                        // loadConfig is not called.
                        if (!HttpHelper.downloadFile(newInfo.url, attName, null))
                            return false;
                    }
                }
                // Gson gives null for empty content, which skips saving but still returns true.
                if (newInfo != null) {
                    // store the fetched config as config.json
                    OutputStream out = null;
                    try {
                        File configFile = AppStorage.getInstance().resolveFile("config.json");
                        out = new FileOutputStream(configFile);
                        // The raw fetched text is written, not a re-serialised object, so
                        // loadConfig later parses exactly what was fetched.
                        out.write(content.getBytes());
                        out.flush();
                    } catch (Exception e) {
                        // A write failure is only logged. The task still returns true, and
                        // loadConfig then reads whatever config.json holds.
                        AppHelper.logException("save splash config failed", e);
                    } finally {
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network errors, JSON syntax errors and other exceptions all end here with false.
                return false;
            }
            return true;
        }

        @Override
        public final void onPostExecute(final Boolean success) {
            // lastUpdated advances only on success, while updating is cleared in both cases.
            if (success) {
                splash.lastUpdated = System.currentTimeMillis();
                splash.loadConfig();
            }

            splash.updating = false;
        }
    }

    /**
     * The canonical path resolves "..", and the trailing separator stops a sibling folder from
     * matching. With base /a/files, /a/files/x.png passes, while /a/files2/x.png and /a/files
     * itself fail.
     */
    private static boolean isInsideStorage(File file) {
        try {
            File base = AppStorage.getInstance().resolveFile("config.json").getCanonicalFile().getParentFile();
            return base != null && file.getCanonicalPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Mapped by Gson from the config JSON, so the field names are the JSON keys. start and end are
     * epoch milliseconds, and timeout is the display time in milliseconds that SplashActivity
     * uses.
     */
    public static class SplashInfo {
        String name;
        String url;
        long start;
        long end;
        int timeout;
        String background;
        PushInfo pushInfo;

        public static class PushInfo {
            String message;
            String foreground;
            String background;
            long start;
            long end;
        }
    }

}
