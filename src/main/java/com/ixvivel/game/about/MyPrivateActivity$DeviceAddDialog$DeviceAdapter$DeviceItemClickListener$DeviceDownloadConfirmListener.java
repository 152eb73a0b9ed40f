package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AnchorBoundAddressWarningListener;
import com.ixvivel.game.util.AnchorLockedWarningListener;

import java.io.File;

    /**
     * Picker version of the download confirmation. It reads the dialog's selectedConfig and only
     * ever downloads type "c"; other types are imported only if their file is already on disk.
     */
    public final class MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener$DeviceDownloadConfirmListener
            implements DialogInterface.OnClickListener {
        public final MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener itemListener;

        public MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener$DeviceDownloadConfirmListener(
                MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener itemListener
        ) { this.itemListener = itemListener; }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // selectedConfig must still be set when this runs, since it is dereferenced without a
            // check.
            final File bf = AnchorBoundAddressWarningListener.getInstance().getSharedFile(
                    itemListener.adapter.dialog.selectedConfig.type,
                    itemListener.adapter.dialog.selectedConfig.fileName
            );
            if (bf.exists()) {
                MyPrivateActivity.importConfigFile(
                        itemListener.adapter.dialog.activity,
                        itemListener.adapter.dialog.selectedConfig.type,
                        bf
                );
            } else {
                final File dir = bf.getParentFile();
                // No download starts if the parent directory is missing and cannot be created, or
                // if another download is already running.
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    if (!itemListener.adapter.dialog.activity.downloading
                            && itemListener.adapter.dialog.selectedConfig.type.equals("c")) {
                        final DeviceInfo cd = DeviceInfo.getInstance();
                        new MyPrivateActivity.ConfigDownloadTask(
                                itemListener.adapter.dialog.activity,
                                itemListener.adapter.dialog.selectedConfig.type,
                                itemListener.adapter.dialog.selectedConfig.fileName
                        ).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                AnchorLockedWarningListener.buildConfigUrl(
                                        itemListener.adapter.dialog.activity, null,
                                        cd.screenWidth, cd.screenHeight, null,
                                        true, itemListener.adapter.dialog.selectedConfig.fileName,
                                        false, false
                                )
                        );
                    }
                }
            }
        }
    }
