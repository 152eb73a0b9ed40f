package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;

    /**
     * Row delete button. Nothing is removed until the user confirms; cancel only dismisses the
     * dialog.
     */
    public final class MyPrivateActivity$ConfigAdapter$1 implements View.OnClickListener {
        public final MyPrivateActivity.ConfigAdapter adapter;
        public final AccountManager.ConfigItem configItem;

        public MyPrivateActivity$ConfigAdapter$1(MyPrivateActivity.ConfigAdapter adapter, AccountManager.ConfigItem c) {
            this.adapter = adapter; configItem = c;
        }

        @Override
        public void onClick(View v) {
            // Only the positive button reaches AccountManager.removeConfig.
            new AlertDialog.Builder(adapter.activity)
                    .setTitle(R.string.my_private_configs_remote_delete_confirm)
                    .setPositiveButton(R.string.my_private_configs_remote_delete,
                            new MyPrivateActivity$ConfigAdapter$1$DeleteConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null).create().show();
        }
    }
