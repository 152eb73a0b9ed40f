/*
 * Dialog handler that starts downloading the weapon resource package. It takes the URL from the
 * client's resVersionInfo and makes sure the weapon directory exists. It then runs a DownloadTask2
 * that is given the URL and a destination file named after the resource version with a .zip
 * suffix.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.util.AppStorage;

import java.io.File;

public final class DownloadResClickListener implements DialogInterface.OnClickListener {
    public final WeaponDetectorClient client;
    public final Context context;

    public DownloadResClickListener(WeaponDetectorClient weaponDetectorClient, FragmentActivity activity) {
        this.client = weaponDetectorClient;
        this.context = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WeaponDetectorClient weaponDetectorClient = this.client;
        WeaponDetectorClient.ResVersionInfo resVersionInfo = weaponDetectorClient.resVersionInfo;
        // With no version info, the URL is the empty string and the click does nothing.
        String str = resVersionInfo == null ? "" : resVersionInfo.url;
        if (!TextUtils.isEmpty(str)) {
            AppStorage storage = AppStorage.getInstance();
            File weaponFile = storage.getWeaponFile(null);
            // The directory is created first so the task has a place to write the zip.
            if (!weaponFile.exists()) {
                weaponFile.mkdirs();
            }
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting on the serial
            // default executor. The arguments are the URL and the destination path; for example,
            // resource version 12 targets "12.zip" in the weapon directory.
            new WeaponDetectorClient.DownloadTask2(weaponDetectorClient, this.context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{str, storage.getWeaponFile(weaponDetectorClient.getResVersion() + ".zip").getAbsolutePath()});
        }
    }
}
