package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AnchorBoundAddressWarningListener;
import com.ixvivel.game.util.AnchorLockedWarningListener;

import java.io.File;

    /**
     * Runs once the download is confirmed. It imports a shared file already on disk, or else
     * starts a download for type "i", "c" or "m".
     */
    public final class MyPrivateActivity$ConfigAdapter$3$DownloadConfirmListener
            implements DialogInterface.OnClickListener {
        public final MyPrivateActivity$ConfigAdapter$3 clickListener;

        public MyPrivateActivity$ConfigAdapter$3$DownloadConfirmListener(MyPrivateActivity$ConfigAdapter$3 clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            final AccountManager.ConfigItem configItem = clickListener.configItem;
            final MyPrivateActivity.ConfigAdapter adapter = clickListener.adapter;
            final File bf = AnchorBoundAddressWarningListener.getInstance().getSharedFile(
                    configItem.type, configItem.fileName
            );
            // A file already on disk is imported directly, with no network request.
            if (bf.exists()) {
                MyPrivateActivity.importConfigFile(adapter.activity, configItem.type, bf);
            } else {
                final File dir = bf.getParentFile();
                // Downloads start only if the parent directory exists or can be created. Otherwise
                // the click does nothing.
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    // The activity's downloading flag keeps a second task from starting. A click
                    // during a download, or an item of any other type, is ignored.
                    if (!adapter.activity.downloading && configItem.type.equals("i")) {
                        new MyPrivateActivity.ConfigDownloadTask(adapter.activity, configItem.type, configItem.fileName)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        AnchorLockedWarningListener.buildIntensityUrl(null, true, configItem.fileName, false, false)
                                );
                    } else if (!adapter.activity.downloading && configItem.type.equals("c")) {
                        // Config and macro URLs carry the screen size from DeviceInfo; the
                        // intensity URL does not.
                        final DeviceInfo cd = DeviceInfo.getInstance();
                        new MyPrivateActivity.ConfigDownloadTask(adapter.activity, configItem.type, configItem.fileName)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AnchorLockedWarningListener.buildConfigUrl(
                                        adapter.activity, null, cd.screenWidth, cd.screenHeight, null,
                                        true, configItem.fileName, false, false
                                ));
                    } else if (!adapter.activity.downloading && configItem.type.equals("m")) {
                        final DeviceInfo cd = DeviceInfo.getInstance();
                        new MyPrivateActivity.ConfigDownloadTask(adapter.activity, configItem.type, configItem.fileName)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AnchorLockedWarningListener.buildMacroUrl(
                                        cd.screenWidth, cd.screenHeight, null,
                                        true, configItem.fileName, false, false
                                ));
                    }
                }
            }
        }
    }
