package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

    /**
     * Second step of an upload, run from the upload confirm dialog.
     */
    public final class MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener
            implements DialogInterface.OnClickListener {
        public final MyPrivateActivity$ConfigAdapter$UploadClickListener clickListener;

        public MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener(
                MyPrivateActivity$ConfigAdapter$UploadClickListener clickListener
        ) { this.clickListener = clickListener; }

        @Override
        public void onClick(DialogInterface d, int i) {
            // 上传绑定中状态的配置，必须有正在连接的设备，且只能弹窗询问当前连接的设备
            final AccountManager.ConfigItem item = clickListener.configItem;
            // lockMode 1 needs exactly one entry from filterEntries(2, false). With zero or
            // several entries, only a warning with a cancel button is shown. With exactly one, the
            // user is asked before uploading with that entry's address.
            if (item.lockMode == 1) {
                final ArrayList devices = Device.getInstance().filterEntries(
                        2, false
                );
                if (devices.size() != 1) {
                    new AlertDialog.Builder(clickListener.adapter.activity)
                            .setMessage(R.string.upload_locked_should_connected_warning)
                            .setNegativeButton(android.R.string.cancel, null).create().show();
                } else {
                    new AlertDialog.Builder(clickListener.adapter.activity)
                            .setMessage(R.string.upload_locked_should_bound_address_confirm)
                            .setPositiveButton(android.R.string.ok,
                                    new MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener$UploadDeviceListener(
                                            this, devices)
                            ).setNegativeButton(android.R.string.cancel, null).create().show();
                }
            } else {
                // Any other lock mode uploads with the address already stored on the item.
                MyPrivateActivity.uploadConfig(
                        clickListener.adapter.activity, item, item.boundAddress
                );
            }
        }
    }
