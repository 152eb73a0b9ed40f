package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

    /**
     * Picking a device hides the picker, copies the matching device config's name onto the
     * selection, and then asks to confirm the download.
     */
    public final class MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener
            implements View.OnClickListener {
        public final MyPrivateActivity.DeviceAddDialog.DeviceAdapter adapter;
        public final MyPrivateActivity.DeviceAddDialog.DeviceItem item;
        public MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener(
                MyPrivateActivity.DeviceAddDialog.DeviceAdapter adapter, MyPrivateActivity.DeviceAddDialog.DeviceItem item
        ) { this.adapter = adapter; this.item = item; }

        @Override
        public void onClick(View v) {
            // Assumes a config exists for the item's packageName; c is used without a null check.
            final Device.DeviceConfig c =
                    Device.getInstance().findConfigByName(item.packageName);
            // Hidden at once; no closing animation runs.
            adapter.dialog.dialogContainer.setVisibility(View.GONE);
            adapter.dialog.selectedConfig.configName = c.getName();
            new AlertDialog.Builder(adapter.dialog.activity)
                    .setTitle(adapter.dialog.selectedConfig.type.equals("i")
                            ? R.string.my_private_configs_remote_download_override_confirm
                            : R.string.my_private_configs_remote_download_confirm
                    ).setPositiveButton(R.string.my_private_configs_remote_download,
                            new MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener$DeviceDownloadConfirmListener(this)
                    ).setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        }
    }
