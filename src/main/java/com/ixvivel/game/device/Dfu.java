/*
 * Manages firmware upgrades for connected devices. It fetches revision metadata for each device
 * address, downloads the firmware package, checks that the package is intact, and flashes it by
 * one of three routes. A single shared instance holds revision info per address, plus the address
 * currently being queried (currentAddress), downloaded (downloadAddress) and flashed
 * (upgradeAddress). The usual call order is: requestDownload fills revisions,
 * checkUpgradeAvailable decides whether to offer an upgrade, startDownload fetches the package,
 * and startUpgrade flashes it. Results come back through onUpgradeFinished and reach the
 * registered UpgradeListener observers.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.miracletek.game.R;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import app.ui.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * All upgrade state lives on one object, reached through getInstance, so every screen sees the
 * same revisions, queue and in-flight addresses.
 */
public final class Dfu {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static Dfu instance;

    /**
     * Bound to the main looper; startUpgrade uses it to post the delayed upgrade start after a
     * disconnect.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    // { (address, url) }
    public final ArrayList<Pair<String, String>> queuedRequests = new ArrayList<>();
    /**
     * Download callbacks from the download library. Only fetchProgress, fetchEnd and taskEnd act,
     * and each reports state for downloadAddress rather than for the task's own address, so only
     * the most recently started download is tracked.
     */
    public final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public final void taskStart(DownloadTask task) {

        }

        @Override
        public final void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public final void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public final void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {

        }

        @Override
        public final void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {

        }

        @Override
        public final void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public final void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public final void fetchStart(DownloadTask task, int blockIndex, long contentLength) {

        }

        @Override
        public final void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
            // Called per progress callback, which getDownloadTask limits to at most one every 100
            // ms.
            notifyProgressState(downloadAddress);
        }

        @Override
        public final void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
            notifyProgressState(downloadAddress);
        }

        @Override
        public final void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
            AppHelper.logChunked("taskEnd: " + cause + "/" + realCause);
            // Once the task has ended, notifyProgressState turns a COMPLETED status into a success
            // result and an IDLE or UNKNOWN status into a failure result.
            notifyProgressState(downloadAddress);
        }
    };
    /**
     * Registered only on the DFU-service route of startUpgrade; completion, abort and error all
     * lead to onUpgradeFinished.
     */
    public final DfuProgressListenerAdapter dfuListener = new DfuProgressListenerAdapter() {
        @Override
        public final void onDfuCompleted(String deviceAddress) {
            onUpgradeFinished(true);
        }

        @Override
        public final void onDfuAborted(String deviceAddress) {
            onUpgradeFinished(false);
        }

        @Override
        public final void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Kept so other code can read the current percent without listening for the broadcast.
            Dfu.this.progress = percent;
            broadcastProgress(deviceAddress, percent);
        }

        @Override
        public final void onError(String deviceAddress, int error, int errorType, String message) {
            // Error type 0 also deletes the package file of the address being upgraded; the lookup
            // uses upgradeAddress, not the deviceAddress that was passed in.
            if (errorType == 0) {
                RevisionInfo info = revisions.get(upgradeAddress);
                if (info != null) {
                    info.getFile().delete();
                }
            }
            AppHelper.logChunked("dfu error: " + message);
            // Every error counts as a failed upgrade, whatever its type.
            onUpgradeFinished(false);
        }
    };
    /**
     * Address whose info fetch is running. An empty value means no fetch is running, and
     * requestDownload relies on that to choose between starting a fetch and queuing one.
     */
    public String currentAddress = "";
    /**
     * Keyed by device address. An entry comes either from the server JSON or from a package file
     * already on the device.
     */
    public final HashMap<String, RevisionInfo> revisions = new HashMap<>();
    public String downloadAddress = "";
    public String upgradeAddress = "";
    /**
     * Stays -1 until the first upgrade starts; startUpgrade resets it to 0.
     */
    public int progress = -1;
    /**
     * Listeners are called in list order, on whatever thread raised the event.
     */
    public final ArrayList<UpgradeListener> listeners = new ArrayList<>();
    /**
     * Millisecond timestamp of the last fetch whose response parsed; isUpdateCheckDue uses it to
     * allow at most one fetch per address per day.
     */
    public final HashMap<String, Long> lastCheckTimes = new HashMap<>();

    /**
     * Sends the progress to any broadcast receiver, using the context held by DeviceInfo.
     */
    public static void broadcastProgress(String address, float percent) {
        Context ctx = DeviceInfo.getInstance().context;
        Intent intent = new Intent("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED");
        intent.putExtra("com.ixvivel.game.device.dfu.extra.DEV_ADDRESS", address);
        intent.putExtra("com.ixvivel.game.device.dfu.extra.PROGRESS", percent);
        ctx.sendBroadcast(intent);
    }

    /**
     * Prefers the package in app storage and falls back to the same name in the public Downloads
     * directory. The returned file may not exist, so callers check exists().
     */
    public static File getPackageFile() {
        AppStorage storage = AppStorage.getInstance();
        File file = storage.resolveFile("app_dfu_package.zip");
        if (!file.exists()) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app_dfu_package.zip");
        }
        return file;
    }

    public static Dfu getInstance() {
        if (instance == null) {
            instance = new Dfu();
        }
        return instance;
    }

    /**
     * Fetches revision info rather than the package. A codename of 0 or less returns without
     * notifying anyone. In every other case listeners eventually get onInfoReady for this address:
     * at once when no fetch is needed, or after the fetch when one is.
     */
    public final void requestDownload(Activity activity, String devName, String mac, int codename, int displayName, String address, int otaMode) {
        if (codename <= 0) {
            return;
        }
        // A fetch for another address is already running, so a due request waits in the queue;
        // InfoFetchTask drains the queue one request at a time.
        if (!currentAddress.isEmpty()) {
            if (!devName.isEmpty()) {
                if (isUpdateCheckDue(address)) {
                    // buildFirmwareForceUrl URL-encodes the name itself.
                    queuedRequests.add(new Pair<>(address, ApiUrls.buildFirmwareForceUrl(activity, devName, mac, codename, displayName, otaMode)));
                } else {
                    // Checked within the last day, so the cached revision info is reported at
                    // once.
                    for (UpgradeListener listener : listeners) {
                        listener.onInfoReady(address);
                    }
                }
            } else {
                // With no device name there is nothing to ask the server, so the existing state is
                // reported.
                for (UpgradeListener listener : listeners) {
                    listener.onInfoReady(address);
                }
            }
        } else if (!devName.isEmpty()) {
            if (isUpdateCheckDue(address)) {
                // Set before the task starts, so that onPostExecute files the result under this
                // address and later calls queue behind it.
                currentAddress = address;
                // buildFirmwareForceUrl URL-encodes the name itself.
                new InfoFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{ApiUrls.buildFirmwareForceUrl(activity, devName, mac, codename, displayName, otaMode)});
            } else {
                for (UpgradeListener listener : listeners) {
                    listener.onInfoReady(address);
                }
            }
        } else {
            for (UpgradeListener listener : listeners) {
                listener.onInfoReady(address);
            }
        }
    }

    // checks whether a firmware upgrade is available for the given address,
    // installing a bundled firmware package or a local package when present
    public final boolean checkUpgradeAvailable(Activity activity, int deviceCodename, String address) {
        // These flags mark info built from a file on the device, which lets the final test pass
        // even without a positive device codename.
        boolean hasLocal = false;
        boolean hasVendor = false;
        RevisionInfo info = revisions.get(address);
        // When upgrades are disabled in settings, server info is ignored and only a package file
        // on the device can count, through the else branch.
        if (!GameSettings.getInstance().isAllowUpgrade()) {
            info = null;
        }
        // Bundled assets under "firmwares" are examined only when server info exists and the
        // device codename is known.
        if (info != null && deviceCodename > 0) {
            AssetManager assets = activity.getAssets();
            String[] firmwareFiles = null;
            try {
                firmwareFiles = assets.list("firmwares");
            } catch (Exception e) {
                AppHelper.logException("list firmwares error", e);
            }
            if (firmwareFiles != null) {
                GameSettings prefs = GameSettings.getInstance();
                for (String dumbFirmwareZip : firmwareFiles) {
                    // An asset name is cut at its first dot and then split on underscores. For
                    // example, "abc_12.zip" gives ["abc", "12"]: the first piece must match the
                    // device name and the second is a version tag.
                    String[] prefs2 = dumbFirmwareZip.split("\\.")[0].split("_");
                    if (info.devName.equals(prefs2[0])) {
                        String prefKey = prefs2[0] + "_upgraded_firmware";
                        // The stored tag is the one from the last bundled package copied for this
                        // device name; an equal tag skips the asset.
                        String prefValue = prefs.preferences.getString(prefKey, "");
                        if (!prefValue.equals(prefs2[1])) {
                            File localPackageFile = getPackageFile();
                            // An existing package file is never overwritten; a bundled package is
                            // copied only when none is present.
                            if (!localPackageFile.exists()) {
                                InputStream is = null;
                                FileOutputStream os = null;
                                try {
                                    is = assets.open("firmwares/" + dumbFirmwareZip);
                                    os = new FileOutputStream(localPackageFile);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = is.read(buf)) != -1) {
                                        os.write(buf, 0, len);
                                    }
                                } catch (Exception e) {
                                    AppHelper.logException("save firmwares error", e);
                                    // Removes the partial copy, so the exists() check below does
                                    // not treat it as a package.
                                    localPackageFile.delete();
                                } finally {
                                    if (os != null) {
                                        try {
                                            // Flushes and closes both streams in finally, whether
                                            // the copy worked or not, so neither stream is left
                                            // open.
                                            os.flush();
                                            os.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // A successful copy replaces the server info with an entry built
                                // from the file. Its code of Integer.MAX_VALUE is newer than any
                                // device codename in the final comparison.
                                if (localPackageFile.exists()) {
                                    hasVendor = true;
                                    info = new RevisionInfo();
                                    info.localDfu = localPackageFile;
                                    info.length = localPackageFile.length();
                                    info.md5 = AppHelper.md5File(localPackageFile);
                                    info.desc = "";
                                    info.time = System.currentTimeMillis() / 1000L;
                                    info.url = localPackageFile.getAbsolutePath();
                                    info.devName = prefs2[0];
                                    info.name = "";
                                    info.code = Integer.MAX_VALUE;
                                    revisions.put(address, info);
                                    // Records the tag, so this bundled version is not copied again
                                    // for this device name.
                                    prefs.preferences.edit().putString(prefs2[0] + "_upgraded_firmware", prefs2[1]).apply();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Reached when there is no usable server info or the codename is 0 or less; only a
            // package already at getPackageFile counts here.
            File localPackageFile = getPackageFile();
            if (localPackageFile.exists()) {
                hasLocal = true;
                info = new RevisionInfo();
                info.localDfu = localPackageFile;
                info.length = localPackageFile.length();
                info.md5 = AppHelper.md5File(localPackageFile);
                info.desc = "";
                info.time = System.currentTimeMillis() / 1000L;
                info.url = localPackageFile.getAbsolutePath();
                info.devName = "";
                info.name = "";
                info.code = Integer.MAX_VALUE;
                revisions.put(address, info);
            }
        }
        DeviceInfo core = DeviceInfo.getInstance();
        // Needs info to exist, then either the tempChecked flag or a newer code, then either a
        // file on the device or a known codename. For example, server code 5 against device
        // codename 4 gives true; against 5 it gives false unless tempChecked is set.
        return (info != null && (core.tempChecked || info.code > deviceCodename) && (hasVendor || hasLocal || deviceCodename > 0));
    }

    /**
     * Ignores a repeat call for the address already being flashed. An address with no revision
     * info gets onUpgradeEnd(false) at once.
     */
    public final void startUpgrade(Context ctx, String name, String address) {
        if (isCurrentTarget(address)) {
            return;
        }
        RevisionInfo info = revisions.get(address);
        if (info == null) {
            for (UpgradeListener listener : listeners) {
                listener.onUpgradeEnd(address, false);
            }
            return;
        }
        // check corruption
        File file = info.getFile();
        // Length and md5 are checked only when the metadata carries them (length above 0, md5 not
        // empty). Entries built from a file on the device compute both from that file, so they
        // fail only if the file changed afterwards.
        if ((info.length > 0 && info.length != file.length()) || (!info.md5.isEmpty() && !info.md5.equalsIgnoreCase(AppHelper.md5File(file)))) {
            // The bad file is deleted so the next download starts again, and the user must dismiss
            // the dialog.
            file.delete();
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.device_firmware_upgrade)
                    .setMessage(R.string.version_file_corrupted)
                    .setPositiveButton(android.R.string.ok, new OkClickListener())
                    .setCancelable(false)
                    .create()
                    .show();
            for (UpgradeListener listener2 : listeners) {
                listener2.onUpgradeEnd(address, false);
            }
            return;
        }
        // From here until onUpgradeFinished clears it, isUpgrading is true and repeat calls for
        // this address are ignored.
        upgradeAddress = address;
        progress = 0;
        DeviceInfo core = DeviceInfo.getInstance();
        Device devices = Device.getInstance();
        Device.DeviceEntry dev = devices.findEntryByAddress(address);
        // The OTA-service route is used when the device config names an OTA service, or when the
        // channel is 3. Otherwise channel 2 disconnects and starts after a delay, and any other
        // device uses the DFU service.
        boolean useOtaService = (dev != null && dev.config != null && dev.config.getOtaService() != null) || (dev != null && dev.channel == 3);
        if (useOtaService) {
            int id = dev.id;
            String fileAbsolutePath = info.getFile().getAbsolutePath();
            // The default of 16 applies only when there is no config, which on this route means
            // channel 3.
            int blockSize = 16;
            if (dev.config != null) {
                blockSize = dev.config.getOtaBlockSize();
            }
            // The task joins the shared command executor's queue behind any commands already
            // waiting; the queue size is logged to show that backlog.
            ThreadPoolExecutor executor = DeviceInfo.commandExecutor;
            AppHelper.logChunked("InputClient: setDfu, queue size = " + executor.getQueue().size());
            executor.submit(new SetDfuTask(core, id, fileAbsolutePath, blockSize));
        } else {
            if (dev != null && dev.channel == 2) {
                // The device is disconnected first, and the upgrade runnable starts 100 ms later,
                // as the existing comment notes.
                core.disconnectDevice(dev.id, upgradeAddress);
                // give time to Disconnect
                handler.postDelayed(new UpgradeRunnable(this, devices, dev, file), 100L);
            } else {
                // Registering dfuListener first makes sure the service's progress and completion
                // events reach this object.
                DfuServiceListenerHelper.registerProgressListener(ctx, dfuListener);
                DfuServiceInitiator starter = new DfuServiceInitiator(address)
                        .setDeviceName(name)
                        .setKeepBond(true)
                        .setForeground(false);
                starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
                // The package is passed by file path, with no content URI.
                starter.setZip(null, file.getAbsolutePath());
                starter.setDisableNotification(true);
                starter.start(ctx, DfuService.class);
            }
        }
    }

    /**
     * On success, the package file is deleted and the revision forgotten, so later checks do not
     * offer it again. In both cases the bond is flagged for removal and listeners are told while
     * upgradeAddress still names the device; it is then cleared.
     */
    public final void onUpgradeFinished(boolean success) {
        if (success) {
            RevisionInfo info = revisions.get(upgradeAddress);
            if (info != null) {
                info.getFile().delete();
            }
            revisions.remove(upgradeAddress);
        }
        GameSettings.getInstance().setShouldRemoveBond(upgradeAddress, true);
        for (UpgradeListener listener : listeners) {
            listener.onUpgradeEnd(upgradeAddress, success);
        }
        upgradeAddress = "";
        if (!success) {
            GameSettings store = GameSettings.getInstance();
            // A failure leaves a persistent flag in preferences; only failures set it, and nothing
            // here clears it.
            ViewUtils.putBooleanPref(store.preferences, "upgrade_firmware_failed", true);
        }
    }

    /**
     * Filled by Gson from the server response; the JSON key "log" maps to desc. Transient fields
     * are skipped by Gson and exist only on the device.
     */
    public static class RevisionInfo {
        int code;
        @SerializedName("log")
        String desc;
        String devName;
        long length;
        int mandatory;
        String md5;
        String name;
        long time;
        String url;
        /**
         * Non-null marks a package already on the device. getFile returns it directly, and
         * isPrepared and isDownloadComplete treat the entry as ready.
         */
        transient File localDfu = null;
        /**
         * Built lazily, once per RevisionInfo, so every status query checks the same task.
         */
        transient DownloadTask downloadTask = null;

        /**
         * Combines the device name and version into the download name; for example, devName "abc"
         * and name "3" give "abc.v3.zip".
         */
        public String getFileName() {
            StringBuilder builder = new StringBuilder();
            builder.append(devName);
            builder.append(".v");
            builder.append(name);
            builder.append(".zip");
            return builder.toString();
        }

        /**
         * A single connection downloads into getParentFile under getFileName. Progress callbacks
         * come at most every 100 ms, and an already-complete file lets the task pass at once.
         */
        public DownloadTask getDownloadTask() {
            if (downloadTask == null) {
                downloadTask = new DownloadTask.Builder(url, getParentFile())
                        .setFilename(getFileName())
                        .setMinIntervalMillisCallbackProcess(100)
                        .setPassIfAlreadyCompleted(true)
                        .setConnectionCount(1)
                        .build();
            }
            return downloadTask;
        }

        public File getFile() {
            if (localDfu != null) {
                return localDfu;
            }
            // Without a local file, the expected download location is returned whether or not the
            // file has arrived yet.
            return AppStorage.getInstance().resolveFile(getFileName());
        }

        public File getParentFile() {
            // Passes null to resolveFile to get the directory that the download task writes into.
            return AppStorage.getInstance().resolveFile(null);
        }
    }

    /**
     * Fetches one address's revision JSON: doInBackground runs on a pool thread, and onPostExecute
     * runs on the main thread, where it updates the shared state.
     */
    public static final class InfoFetchTask extends AsyncTask {
        public final Dfu dfu;

        public InfoFetchTask(Dfu dfu) {
            this.dfu = dfu;
        }

        @Override
        public final Object doInBackground(Object[] urls) {
            // Only the first URL is used; the result may be empty, which onPostExecute handles.
            return HttpHelper.fetchText(((String[]) urls)[0], null);
        }

        @Override
        public final void onPostExecute(Object obj) {
            String json = (String) obj;
            Dfu dfu = this.dfu;
            // The old entry is dropped before parsing, so a failed or empty fetch leaves no stale
            // revision behind.
            dfu.revisions.remove(dfu.currentAddress);
            if (!TextUtils.isEmpty(json)) {
                AppHelper.logChunked(json);
                try {
                    // Only a response that parses sets the check time, so a failed fetch is
                    // retried on the next request instead of waiting a day.
                    RevisionInfo revision = new Gson().fromJson(json, RevisionInfo.class);
                    if (revision != null) {
                        dfu.revisions.put(dfu.currentAddress, revision);
                        dfu.lastCheckTimes.put(dfu.currentAddress, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A package file on the device overrides the server result for the address just
            // fetched.
            File file = Dfu.getPackageFile();
            if (file.exists()) {
                RevisionInfo tmp = new RevisionInfo();
                tmp.localDfu = file;
                tmp.length = file.length();
                tmp.md5 = AppHelper.md5File(file);
                tmp.desc = "";
                tmp.time = System.currentTimeMillis() / 1000L;
                tmp.url = file.getAbsolutePath();
                tmp.devName = "";
                tmp.name = "";
                tmp.code = Integer.MAX_VALUE;
                dfu.revisions.put(dfu.currentAddress, tmp);
            }
            // Listeners are told even when the fetch failed, so the caller always gets an answer.
            for (UpgradeListener upgradeListener : dfu.listeners) {
                upgradeListener.onInfoReady(dfu.currentAddress);
            }
            // Cleared before the next queued request is popped first-in first-out, so the chain
            // continues until the queue is empty.
            dfu.currentAddress = "";
            ArrayList<Pair<String, String>> arrayList = dfu.queuedRequests;
            if (!arrayList.isEmpty()) {
                Pair<String, String> pair = arrayList.remove(0);
                dfu.currentAddress = pair.first;
                new InfoFetchTask(dfu).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{pair.second});
            }
        }
    }

    /**
     * Records and broadcasts the percent for the address being flashed. At 100 or more the device
     * is disconnected and the upgrade is finished as a success.
     */
    public final void updateProgress(int percent) {
        progress = percent;
        broadcastProgress(upgradeAddress, percent);
        if (percent >= 100) {
            Device devices = Device.getInstance();
            Device.DeviceEntry dev = devices.findEntryByAddress(upgradeAddress);
            if (dev != null) {
                DeviceInfo core = DeviceInfo.getInstance();
                core.disconnectDevice(dev.id, dev.address);
            }
            onUpgradeFinished(true);
        }
    }

    /**
     * A download that is already complete reports success at once. A pending, running or on-device
     * package is left alone, and missing info or an empty URL reports failure.
     */
    public final void startDownload(Activity activity, String address) {
        if (isDownloadComplete(address)) {
            for (UpgradeListener listener : listeners) {
                listener.onDownloadResult(address, true);
            }
        } else if (!isPrepared(address)) {
            RevisionInfo info2 = revisions.get(address);
            if (info2 == null || info2.url.isEmpty()) {
                for (UpgradeListener listener2 : listeners) {
                    listener2.onDownloadResult(address, false);
                }
            } else {
                int type = AppHelper.getNetworkType(activity);
                // Network type 0 shows a network-check toast and fails. Type 1 asks the user
                // before starting, and any other type starts at once.
                if (type == 0) {
                    ToastHelper.makeToast(activity, activity.getString(R.string.check_network), false).show();
                    for (UpgradeListener listener3 : listeners) {
                        listener3.onDownloadResult(address, false);
                    }
                } else if (type == 1) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.download_data_notice)
                            .setMessage(R.string.download_data_warning)
                            .setPositiveButton(R.string.resume, new RevisionDownloadListener(this, address, info2))
                            .setNegativeButton(R.string.stop, new ManagerClickListener(this, address))
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // Set before enqueue so downloadListener reports against this address; a later
                    // call for another address takes over the callbacks.
                    downloadAddress = address;
                    info2.getDownloadTask().enqueue(downloadListener);
                    // Reports straight away so listeners see the pending state before the first
                    // callback.
                    notifyProgressState(downloadAddress);
                }
            }
        }
    }

    public final boolean isMandatory(String address) {
        RevisionInfo info = revisions.get(address);
        // Mandatory only when the server sent exactly 1.
        return (info != null) && info.mandatory == 1;
    }

    /**
     * True when the package is on the device or its download is pending, running or complete;
     * startDownload uses it to avoid starting a second task.
     */
    public final boolean isPrepared(String address) {
        RevisionInfo info = revisions.get(address);
        if (info != null) {
            DownloadTask task = info.getDownloadTask();
            StatusUtil.Status status = StatusUtil.getStatus(task);
            return (info.localDfu != null) || status == StatusUtil.Status.PENDING
                    || status == StatusUtil.Status.RUNNING
                    || status == StatusUtil.Status.COMPLETED;
        } else {
            return false;
        }
    }

    public final boolean isDownloadComplete(String address) {
        RevisionInfo info = revisions.get(address);
        if (info != null) {
            DownloadTask task = info.getDownloadTask();
            // A package on the device counts as downloaded even though it has no download task of
            // its own.
            return (info.localDfu != null) || StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED;
        } else {
            return false;
        }
    }

    public final boolean isUpdateCheckDue(String address) {
        if (lastCheckTimes.containsKey(address)) {
            // The window is 86,400,000 ms, which is one day. For example, last checked at T, a
            // call at T plus 1 hour returns false and one at T plus 25 hours returns true; an
            // address never checked is always due.
            if (System.currentTimeMillis() <= (((Long) lastCheckTimes.get(address)).longValue() + (60 * 60 * 24 * 1000))) {
                return false;
            }
        }
        return true;
    }

    public final boolean isUpgrading() {
        return !upgradeAddress.isEmpty();
    }

    public final boolean isCurrentTarget(String address) {
        return isUpgrading() && upgradeAddress.equalsIgnoreCase(address);
    }

    /**
     * Turns the download task's status into listener calls; an address with no revision info is
     * ignored.
     */
    public final void notifyProgressState(String address) {
        RevisionInfo info = revisions.get(address);
        if (info == null) {
            return;
        }
        BreakpointInfo breakpoint;
        try {
            breakpoint = StatusUtil.getCurrentInfo(info.getDownloadTask());
        } catch (java.util.ConcurrentModificationException e) {
            // just after enqueue the download's thread may be laying out the blocks that this copies
            breakpoint = null;
        }
        switch (StatusUtil.getStatus(info.getDownloadTask())) {
            case PENDING:
            case RUNNING: {
                float percent = 0;
                if (breakpoint != null) {
                    // Total offset as a share of total length; for example, 512 of 2048 bytes
                    // gives 25.0.
                    percent = breakpoint.getTotalOffset() * 100f / breakpoint.getTotalLength();
                }
                for (UpgradeListener listener : listeners) {
                    listener.onProgressUpdate(address, percent);
                }
                break;
            }
            // Reports 100 and success together, so one call tells listeners the package is ready.
            case COMPLETED: {
                for (UpgradeListener listener : listeners) {
                    listener.onProgressUpdate(address, 100);
                    listener.onDownloadResult(address, true);
                }
                break;
            }
            // Covers a task that stopped or never started: the last known offset is reported, or 0
            // without one, followed by a failure result.
            case IDLE:
            case UNKNOWN: {
                if (breakpoint == null) {
                    for (UpgradeListener listener : listeners) {
                        listener.onProgressUpdate(address, 0);
                    }
                } else {
                    float percent = breakpoint.getTotalOffset() * 100f / breakpoint.getTotalLength();
                    for (UpgradeListener listener : listeners) {
                        listener.onProgressUpdate(address, percent);
                    }
                }
                for (UpgradeListener listener : listeners) {
                    listener.onDownloadResult(address, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each method receives the device address, so one listener can follow several devices.
     */
    public interface UpgradeListener {
        void onDownloadResult(String address, boolean success);

        void onInfoReady(String address);

        void onUpgradeEnd(String address, boolean success);

        void onProgressUpdate(String address, float percent);
    }
}
