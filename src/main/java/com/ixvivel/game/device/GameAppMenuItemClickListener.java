/*
 * Turns a swipe-menu tap on a game app row into a confirm dialog for removing that app; the
 * removal itself happens in RemoveGameAppConfirmListener once OK is pressed.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;

import com.miracletek.game.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

public final class GameAppMenuItemClickListener implements SwipeMenuItemClickListener {
  public final DeviceSettingsFragment.GameAppAdapter adapter;

  public GameAppMenuItemClickListener(final DeviceSettingsFragment.GameAppAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onItemClick(SwipeMenuBridge menu) {
    menu.closeMenu();

    menu.getDirection();
    // The adapter position doubles as the index into the fragment's gameAppList.
    int index = menu.getAdapterPosition();
    menu.getPosition();
    removeAt(index);
  }

  /** Asks whether to remove the game app at this row (also reached by a long press). */
  public final void removeAt(int index) {
    // The package name is read now and handed to the confirm listener, which acts on that name
    // rather than on the row index.
    final String pkName = this.adapter.fragment.gameAppList.get(index);

    AlertDialog.Builder dialog = new AlertDialog.Builder(this.adapter.fragment.activity);
    dialog.setTitle(R.string.device_gameapp_remove);
    dialog.setMessage(this.adapter.fragment.getString(R.string.device_gameapp_remove_notice));

    dialog.setPositiveButton(android.R.string.ok, new RemoveGameAppConfirmListener(this, pkName));
    dialog.setNegativeButton(android.R.string.cancel, new DeviceSettingsFragment.ConfigEditor.DismissClickListener());

    dialog.create().show();
  }
}
