/*
 * Opens a confirmation dialog before a saved config from the list is applied. The positive button
 * goes to ImportConfirmListener and the show hook goes to ImportDialogAccentListener, and both
 * read the adapter and config from this object.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class ImportClickListener implements View.OnClickListener {
   public final MouseSettingsActivity.ConfigListAdapter adapter;
   public final GameConfig.Config config;

   public ImportClickListener(MouseSettingsActivity.ConfigListAdapter adapter, GameConfig.Config config) {
      super();
      this.adapter = adapter;
      this.config = config;
   }

   @Override
   public final void onClick(View ignored) {
      // With a null config no dialog is built, so the click does nothing and ImportConfirmListener
      // never reads a missing config.
      if (this.config != null) {
         AlertDialog.Builder dialog = new AlertDialog.Builder(this.adapter.activity, 4)
                 .setTitle(R.string.import_config_confirm)
                 .setPositiveButton(R.string.apply, new ImportConfirmListener(this))
                 .setNegativeButton(android.R.string.cancel, null);

         AlertDialog alertDialog = dialog.create();
         Window w = alertDialog.getWindow();
         if (w != null) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         }
         alertDialog.setOnShowListener(new ImportDialogAccentListener(this, alertDialog));
         alertDialog.show();
      }
   }
}
