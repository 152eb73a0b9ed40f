/*
 * Tracks the installed app version and the newest one the server reports, and drives the update
 * prompt. loadLocalVersion fills localInfo from the package manager. checkUpdate sends a signed
 * request to the version endpoint on a thread-pool task, whose onPostExecute parses the JSON into
 * remoteInfo, clears the checking flag and calls the stored callback. promptUpdate then compares
 * the two version codes and either opens VersionUpdateActivity, shows a dialog, or does nothing.
 * setFirmwareInfo instead fills remoteInfo by hand with a firmware URL and name.
 */
package com.ixvivel.game.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.liulishuo.okdownload.StatusUtil;
import com.miracletek.game.R;
import com.ixvivel.game.about.VersionUpdateActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

public final class Version {
    public static Version instance;
    public VersionInfo remoteInfo = null;
    public VersionInfo localInfo = null;
    public boolean checking = false;
    public UpdateCallback callback = null;

    /**
     * Needs loadLocalVersion to have run, since hasNewVersion reads localInfo. A mandatory update
     * skips all checks and the dialog and goes straight to the update screen.
     */
    public static void promptUpdate(final Context context) {
        final Version instance = getInstance();
        if (instance.hasNewVersion()) {
            if (instance.isMandatory()) {
                context.startActivity(new Intent(context, VersionUpdateActivity.class));
                return;
            }
            GameSettings settings = GameSettings.getInstance();
            int code;
            if (instance.remoteInfo == null) {
                code = 0;
            }
            else {
                code = instance.remoteInfo.code;
            }
            // If the user chose "abandon" for this exact code, e.g. 120, no prompt is shown. A
            // later code 121 prompts again. The default -1 never matches a real code.
            if (code == settings.preferences.getInt("skipped_ver_code", -1)) {
                return;
            }
            // Any status other than UNKNOWN from the download library for this URL, APK folder and
            // file name means the download is already known, so no prompt is shown.
            if (StatusUtil.getStatus(instance.getUrl(), AppStorage.getInstance().getApkFile(null).getAbsolutePath(), instance.getApkName(context)) != StatusUtil.Status.UNKNOWN) {
                return;
            }
            String s = context.getString(R.string.new_version, new Object[] { instance.getName() }) + "\n" + context.getString(R.string.published_time, new Object[] { instance.getPublishedDate() });
            final GameSettings settings2 = settings;
            // The dialog is not cancelable, so it closes only through one of its two buttons.
            new AlertDialog.Builder(context).setTitle(R.string.update_version).setMessage(s).setPositiveButton(R.string.version_update_now, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                    final Intent intent = new Intent(context, VersionUpdateActivity.class);
                    intent.putExtra("update_now", true);
                    context.startActivity(intent);
                }
            }).setNegativeButton(R.string.version_abandon, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                    int code;
                    if (instance.remoteInfo == null) {
                        code = 0;
                    }
                    else {
                        code = instance.remoteInfo.code;
                    }
                    // Stores the current remote code so the check above silences prompts for it.
                    settings2.preferences.edit().putInt("skipped_ver_code", code).apply();
                }
            }).setCancelable(false).create().show();
        }
    }

    /**
     * The checking flag allows only one request at a time. Calls made while a check is running, or
     * while upgrades are disallowed, return without touching callback.
     */
    public final void checkUpdate(final Context context, final UpdateCallback callback) {
        if (!this.checking && GameSettings.getInstance().isAllowUpgrade()) {
            this.checking = true;
            this.callback = callback;
            final AsyncTask<String, Void, String> task = new UpdateCheckTask(this);
            final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            final String[] params = new String[1];
            String query;
            try {
                final String versionName = URLEncoder.encode(getVersionName(context), "UTF-8");
                query = ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()) + "&cutout=" + (NotchDetector.hasNotch ? "1" : "0") + "&name=" + versionName + "&code=" + getVersionCode(context);
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                query = "";
            }
            final String timestamp = String.valueOf(System.currentTimeMillis());
            final String signed = query + "&s=" + timestamp;
            // Signed the same way as the ApiUrls builders: the timestamp goes into the query as s
            // and into the key, and the HMAC follows "&t=".
            params[0] = androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/version.php"), signed, "&t=").append(ApiUrls.signParams(signed, timestamp)).toString();
            task.executeOnExecutor(executor, params);
        }
    }

    public static Version getInstance() {
        if (Version.instance == null) {
            // Created lazily on the first call, with no locking.
            Version.instance = new Version();
        }
        return Version.instance;
    }

    public static String getVersionName(final Context context) {
        String versionName = "";
        final PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return versionName;
        }
    }

    public static int getVersionCode(final Context context) {
        int versionCode = 0;
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // From API 28 the code is read as a long. The int cast keeps its low 32 bits, which is
            // the plain versionCode when no major part is set.
            if (Build.VERSION.SDK_INT >= 28) {
                return (int)packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return versionCode;
        }
    }

    public final void setFirmwareInfo(final Context host, final String url, final String name) {
        (this.remoteInfo = new VersionInfo()).length = 0L;
        this.remoteInfo.md5 = "";
        this.remoteInfo.desc = host.getString(R.string.device_firmware_upgrade_user);
        // Stored in seconds, because getPublishedDate multiplies time by 1000.
        this.remoteInfo.time = System.currentTimeMillis() / 1000L;
        this.remoteInfo.url = url;
        this.remoteInfo.name = name;
        // The largest int code makes hasNewVersion true for any installed code, as long as
        // localInfo is loaded.
        this.remoteInfo.code = Integer.MAX_VALUE;
    }

    public final String getDesc() {
        if (this.remoteInfo == null) {
            return "";
        }
        return this.remoteInfo.desc;
    }

    public final boolean isMandatory() {
        // Only the value 1 counts as mandatory. A missing remote record or any other value does
        // not.
        return this.remoteInfo != null && this.remoteInfo.mandatory == 1;
    }

    public final long getLength() {
        if (this.remoteInfo == null) {
            return 0L;
        }
        return this.remoteInfo.length;
    }

    public final String getLocalVersionName() {
        // localInfo starts null and is set only by loadLocalVersion, which must run first.
        return this.localInfo.name;
    }

    public final String getApkName(final Context context) {
        // For package "com.example.app" and remote name "2.1.0" this gives
        // "com.example.app-2.1.0.apk". With no remote info the name part is empty.
        return context.getPackageName() + "-" + this.getName() + ".apk";
    }

    public final boolean hasNewVersion() {
        // A strictly greater code is required, so an equal code is not an update.
        return this.remoteInfo != null && this.remoteInfo.code > this.localInfo.code;
    }

    public final void loadLocalVersion(final Context context) {
        (this.localInfo = new VersionInfo()).name = getVersionName(context);
        this.localInfo.code = getVersionCode(context);
    }

    public final String getPublishedDate() {
        if (this.remoteInfo == null) {
            return "";
        }
        // The stored seconds are converted to milliseconds and formatted as yyyy-MM-dd in the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(this.remoteInfo.time * 1000L));
    }

    public final String getMd5() {
        if (this.remoteInfo == null) {
            return "";
        }
        return this.remoteInfo.md5;
    }

    public final String getName() {
        if (this.remoteInfo == null) {
            return "";
        }
        return this.remoteInfo.name;
    }

    public final String getUrl() {
        if (this.remoteInfo == null) {
            return "";
        }
        return this.remoteInfo.url;
    }

    public interface UpdateCallback
    {
        void onComplete();
    }

    /**
     * Gson fills these fields from the version response by field name. time is in seconds, and
     * mandatory is 1 for a forced update.
     */
    public static class VersionInfo
    {
        int code;
        /**
         * The JSON key "log" fills desc.
         */
        @SerializedName("log")
        String desc;
        long length;
        int mandatory;
        String md5;
        String name;
        long time;
        String url;
    }

    public static final class UpdateCheckTask extends AsyncTask
    {
        public final Version owner;

        public UpdateCheckTask(final Version owner) {
            this.owner = owner;
        }

        @Override
        public final Object doInBackground(final Object[] array) {
            // Runs off the main thread and returns whatever text HttpHelper.fetchText gives for
            // the signed URL.
            return HttpHelper.fetchText(((String[])array)[0], null);
        }

        @Override
        public final void onPostExecute(final Object o) {
            final String s = (String)o;
            // An empty or null response leaves remoteInfo holding whatever it held before.
            if (!TextUtils.isEmpty(s)) {
                AppHelper.logChunked(s);
                try {
                    this.owner.remoteInfo = new Gson().fromJson(s, VersionInfo.class);
                }
                catch (Exception ex) {
                    // Malformed JSON clears remoteInfo, so hasNewVersion becomes false.
                    this.owner.remoteInfo = null;
                    ex.printStackTrace();
                }
            }
            // The flag is cleared and the callback runs on every outcome, so a failed check never
            // blocks the next one.
            this.owner.checking = false;
            if (this.owner.callback != null) {
                this.owner.callback.onComplete();
            }
        }
    }
}
