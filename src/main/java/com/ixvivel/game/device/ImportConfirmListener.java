/*
 * Applies a chosen config to the current device once the user confirms. A locked config with a
 * bound address is refused with a warning dialog unless that device is found, connected and not
 * unbound. Otherwise the list dialog closes, the config text is parsed into mouse items, and a new
 * config row is inserted with each item saved under it. The activity's selection, config list and
 * views are then refreshed. Missing data or a failed parse ends in an error toast instead.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;
import java.util.Iterator;

import app.floatview.DbManager;
import app.floatview.MacroItem;
import app.ui.ToastHelper;

public final class ImportConfirmListener implements DialogInterface.OnClickListener {
   public final ImportClickListener importListener;

   public ImportConfirmListener(ImportClickListener importListener) {
      this.importListener = importListener;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MouseSettingsActivity.ConfigListAdapter adapter = this.importListener.adapter;
      MouseSettingsActivity activity = adapter.activity;
      GameConfig.Config config = this.importListener.config;
      // A locked config bound to a device can only be applied while that device is connected
      if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
         Device device = Device.getInstance();
         Device.DeviceEntry dev = device.findEntryByAddress(config.boundAddress);
         // Any one of these refuses the apply: no entry for the address, an entry not in the
         // connected state, or an entry marked unbound. The early return leaves the list dialog
         // open.
         if (dev == null || !device.isStateConnected(dev.id) || dev.unbound) {
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(activity, 4).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null);
            AlertDialog alertDialog = dialog2.create();
            Window w = alertDialog.getWindow();
            if (w != null) {
               w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            alertDialog.setOnShowListener(new ButtonColorOnShowListener(activity, alertDialog));
            alertDialog.show();
            return;
         }
      }

      // The dialog is dismissed before parsing, so the list dialog closes even when the save then
      // fails.
      adapter.dialog.dismiss();
      String data = config.data;
      if (data != null) {
         ArrayList<MouseConfig> items = GameConfig.parseConfig(data);
         if (items != null) {
            Device device = Device.getInstance();
            DbManager dbMgr = DbManager.getInstance();
            // The row id returned by the insert becomes the config index, which keys every saved
            // item and the saved pair. The entry name comes from the activity's device id.
            int index = (int)dbMgr.insertConfig(device.getEntryName(activity.deviceId), "MOUSE_GAME_PACKAGE_NAME", config.name, config.locked, config.boundAddress, config.icon);
            activity.savedPair = new Pair<Integer, String>(index, config.name);
            MacroItem macro = new MacroItem();
            macro.key = "MOUSE_GAME_PACKAGE_NAME";
            // A single MacroItem serves the whole loop: each pass calls setPosition with the next
            // parsed item and then saves that same object.
            macro.index = index;
            Iterator<MouseConfig> iterator = items.iterator();

            while(iterator.hasNext()) {
               MouseConfig item = iterator.next();
               macro.setPosition(item);
               dbMgr.saveKeyInfo(macro);
            }

            // The lock flag is read back from the database for the new index, not from the config,
            // and only a value of 1 raises the warning.
            if (dbMgr.locked(index) == 1) {
               AlertDialog.Builder dialog3 = (new AlertDialog.Builder(activity)).setTitle(R.string.warning).setMessage(R.string.config_locked_warning).setPositiveButton(android.R.string.ok, null);
               AlertDialog alertDialog2 = dialog3.create();
               alertDialog2.show();
            }

            Toast toast = ToastHelper.makeSuccessToast(activity, activity.getString(R.string.save_success), true);
            // 48 is Gravity.TOP.
            toast.setGravity(48, 0, 0);
            toast.show();
            activity.selectedMacro = activity.savedPair;
            activity.configPairs = DbManager.getInstance().listConfigPairs(activity.packageName, "MOUSE_GAME_PACKAGE_NAME");
            activity.reloadItems();
            activity.updateViews();
            return;
         }
      }

      Toast toast = ToastHelper.makeErrorToast(activity, activity.getString(R.string.save_fail), true);
      toast.setGravity(48, 0, 0);
      toast.show();
   }
}
