/*
 * Asks the user to confirm deleting one saved config from a list row. A click builds a dialog
 * whose positive button hands off to DeleteConfirmListener and whose show hook tints the buttons
 * through DeleteDialogOnShowListener. Both helpers read the adapter and config back through this
 * listener's public fields.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class DeleteClickListener implements View.OnClickListener {
   public final MouseSettingsActivity.ConfigListAdapter adapter;
   public final GameConfig.Config config;

   public DeleteClickListener(MouseSettingsActivity.ConfigListAdapter adapter, GameConfig.Config config) {
      this.adapter = adapter;
      this.config = config;
   }

   @Override
   public final void onClick(View ignored) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this.adapter.activity, 4).setTitle(R.string.delete_config_confirm).setPositiveButton(R.string.delete_config, new DeleteConfirmListener(this)).setNegativeButton(android.R.string.cancel, null);

      AlertDialog alertDialog = dialog.create();
      Window w = alertDialog.getWindow();
      if (w != null) {
         // Clearing the dim flag leaves the list behind the dialog undimmed; getWindow can return
         // null, hence the check.
         w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }
      alertDialog.setOnShowListener(new DeleteDialogOnShowListener(this, alertDialog));
      alertDialog.show();
   }
}
