/*
 * Shows a restore confirmation for the device whose settings screen is open. The message wording
 * depends on whether the activity is in mouse or keyboard mode. On confirm, this listener is
 * handed to RestoreConfirmListener, which reads the activity, device info and entry stored here.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class RestoreClickListener implements View.OnClickListener {
   public final MouseSettingsActivity activity;
   public final DeviceInfo deviceInfo;
   public final Device.DeviceEntry entry;

   public RestoreClickListener(MouseSettingsActivity activity, DeviceInfo deviceInfo, Device.DeviceEntry entry) {
      super();
      this.activity = activity;
      this.deviceInfo = deviceInfo;
      this.entry = entry;
   }

   @Override
   public final void onClick(View view) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
      dialog.setTitle(R.string.restore_mouse);
      dialog.setMessage(this.activity.isMouse ? R.string.restore_mouse_confirm : R.string.restore_keyboard_confirm);
      dialog.setPositiveButton(R.string.restore_mouse_s, new RestoreConfirmListener(this));
      dialog.setNegativeButton(android.R.string.cancel, null);
      dialog.create().show();
   }
}
