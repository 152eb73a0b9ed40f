/*
 * Colours the delete dialog's buttons with the app accent colour when the dialog appears, reaching
 * the activity's resources through the owning DeleteClickListener's adapter.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

public final class DeleteDialogOnShowListener implements DialogInterface.OnShowListener {
   public final DeleteClickListener deleteListener;
   public final AlertDialog dialog;

   public DeleteDialogOnShowListener(DeleteClickListener deleteListener, AlertDialog dialog) {
      this.deleteListener = deleteListener;
      this.dialog = dialog;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      // -1, -2 and -3 are AlertDialog's positive, negative and neutral button ids, and all three
      // get the same colour.
      this.dialog.getButton(-1).setTextColor(this.deleteListener.adapter.activity.getResources().getColor(R.color.colorAccent));
      this.dialog.getButton(-2).setTextColor(this.deleteListener.adapter.activity.getResources().getColor(R.color.colorAccent));
      this.dialog.getButton(-3).setTextColor(this.deleteListener.adapter.activity.getResources().getColor(R.color.colorAccent));
   }
}
