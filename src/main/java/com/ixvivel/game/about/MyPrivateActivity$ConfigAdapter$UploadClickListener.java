package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;

import java.util.ArrayList;

    /**
     * Row upload button. It checks the per-type quota before offering the upload.
     */
    public final class MyPrivateActivity$ConfigAdapter$UploadClickListener
            implements View.OnClickListener {
        public final MyPrivateActivity.ConfigAdapter adapter;
        public final AccountManager.ConfigItem configItem;
        public MyPrivateActivity$ConfigAdapter$UploadClickListener(
                MyPrivateActivity.ConfigAdapter adapter, AccountManager.ConfigItem configItem
        ) { this.adapter = adapter; this.configItem = configItem; }

        @Override
        public void onClick(View v) {
            final AccountManager am = AccountManager.getInstance();
            // Counts the account's configs of the same type as this item.
            int count = 0;
            for (final AccountManager.ConfigItem ci : (ArrayList<AccountManager.ConfigItem>) am.configs) {
                if (ci.type.equals(configItem.type)) ++count;
            }
            final AlertDialog.Builder builder;
            // Strict less-than: with a limit of 5 and 5 stored, the upload is refused. The refusal
            // dialog lists all three type limits and has no upload button.
            if (count < am.getLimit(configItem.type)) {
                builder = new AlertDialog.Builder(adapter.activity)
                        .setTitle(R.string.my_private_configs_local_upload_confirm)
                        .setPositiveButton(R.string.my_private_configs_local_upload,
                                new MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener(this));
            } else {
                builder = new AlertDialog.Builder(adapter.activity)
                        .setTitle(R.string.my_private_configs_local_upload)
                        .setMessage(adapter.activity.getString(
                                R.string.my_private_configs_local_upload_too_many,
                                am.getLimit("c"), am.getLimit("i"), am.getLimit("m")
                        ));
            }
            builder.setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        }
    }
