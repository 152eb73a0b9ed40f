/*
 * Runs when the user confirms a delete. It removes the config under the MOUSE_GAME_PACKAGE_NAME
 * key, then reloads the adapter's list for the activity's package so the removed row disappears.
 * The list, the empty-state view and the success toast are updated only when deleteConfig reports
 * success; a failed delete changes nothing and shows nothing.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import app.ui.ToastHelper;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   public final DeleteClickListener deleteListener;

   public DeleteConfirmListener(DeleteClickListener deleteListener) {
      this.deleteListener = deleteListener;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      GameConfig conf = GameConfig.getInstance();
      if(conf.deleteConfig("MOUSE_GAME_PACKAGE_NAME", this.deleteListener.config)) {

         this.deleteListener.adapter.configs = conf.getConfigs("MOUSE_GAME_PACKAGE_NAME", this.deleteListener.adapter.activity.packageName, true);
         this.deleteListener.adapter.notifyDataSetChanged();
         // A null result and a zero-length array both count as empty, so the placeholder view
         // shows in either case.
         if(this.deleteListener.adapter.configs == null || this.deleteListener.adapter.configs.length == 0) {
               this.deleteListener.adapter.emptyView.setVisibility(View.VISIBLE);
         } else {
            this.deleteListener.adapter.emptyView.setVisibility(View.GONE);
         }
         Toast toast = ToastHelper.makeSuccessToast(deleteListener.adapter.activity, deleteListener.adapter.activity.getString(R.string.config_deleted, deleteListener.config.name), true);
         toast.setGravity(Gravity.TOP, 0, 0);
         toast.show();
      }


   }
}
