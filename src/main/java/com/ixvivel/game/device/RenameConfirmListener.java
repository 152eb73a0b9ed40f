/*
 * Saves the device name typed into the rename dialog, refreshes the row and starts
 * NotificationService.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import app.floatview.DbManager;

public final class RenameConfirmListener implements DialogInterface.OnClickListener {
  public final RenameClickListener clickListener;
  public final View dialogView;

  public RenameConfirmListener(RenameClickListener clickListener, View dialogView) {
    this.clickListener = clickListener;
    this.dialogView = dialogView;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();

    final String newName = ((EditText) dialogView.findViewById(R.id.input)).getText().toString();
    // An empty field saves nothing and starts no service, while whitespace-only text is not empty
    // and is saved as typed.
    if(!newName.isEmpty()) {
      // The entry's address and current name are passed along with the new name.
      DbManager.getInstance().saveDevice(clickListener.entry.getAddress(), clickListener.entry.name, newName);
      this.clickListener.holder.refresh();

      // start NotificationService
      if(Build.VERSION.SDK_INT >= 26) {
        // From API 26 a service that may start while the app is in the background must go through
        // startForegroundService, which expects the service to call startForeground soon after.
        androidx.core.content.ContextCompat.startForegroundService(this.clickListener.holder.adapter.fragment.activity, new Intent(this.clickListener.holder.adapter.fragment.activity, NotificationService.class));
      } else {
        this.clickListener.holder.adapter.fragment.activity.startService(new Intent(this.clickListener.holder.adapter.fragment.activity, NotificationService.class));
      }
    }
  }
}
