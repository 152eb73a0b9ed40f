package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.AccountManager;

    /**
     * Positive-button handler of the delete dialog. It removes the item held by the row's click
     * listener, using the activity as context.
     */
    public final class MyPrivateActivity$ConfigAdapter$1$DeleteConfirmListener
            implements DialogInterface.OnClickListener {
        public final MyPrivateActivity$ConfigAdapter$1 clickListener;

        public MyPrivateActivity$ConfigAdapter$1$DeleteConfirmListener(MyPrivateActivity$ConfigAdapter$1 clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            AccountManager.getInstance().removeConfig(clickListener.adapter.activity, clickListener.configItem);
        }
    }
