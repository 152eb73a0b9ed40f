/*
 * On OK in the remove-app dialog, deletes each config profile stored for the selected device and
 * this package, skipping null pairs. It then deletes the package's gameappinfo row and reloads the
 * app list.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.util.Pair;

import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.floatview.DbManager;

public final class RemoveGameAppConfirmListener implements DialogInterface.OnClickListener {
  public final GameAppMenuItemClickListener listener;
  public final String packageName;

  public RemoveGameAppConfirmListener(final GameAppMenuItemClickListener listener, final String packageName) {
    this.listener = listener;
    this.packageName = packageName;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    DbManager db = DbManager.getInstance();
    // Profiles are looked up under the name of the device currently picked in the selector, so
    // other devices' profiles for this package are kept.
    String deviceName = Device.getInstance().getEntryName(this.listener.adapter.fragment.deviceSelector.getSelectedId());
    ArrayList<Pair<Integer, String>> profiles = db.listConfigPairs(deviceName, this.packageName);

    for(int j = 0; j < profiles.size(); j++) {
      Pair<Integer, String> p = profiles.get(j);
      if(p == null) {
        continue;
      }

      db.removeConfig(p.first, this.packageName);
    }

    db = DbManager.getInstance();
    // This delete filters on the package name alone, not on the device.
    db.getWritableDb().delete("gameappinfo", "pkName = ? ", new String[]{this.packageName});
    db.closeDatabase();

    this.listener.adapter.fragment.reloadGameApps();
  }
}
