package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

/**
 * Opens the reboot confirmation dialog.
 */
public final class MouseSettingsActivity$23 implements View.OnClickListener {
   public final MouseSettingsActivity activity;
   public final DeviceInfo deviceInfo;
   public final Device.DeviceEntry entry;

   public MouseSettingsActivity$23(MouseSettingsActivity activity, DeviceInfo deviceInfo, Device.DeviceEntry entry) {
      super();
      this.activity = activity;
      this.deviceInfo = deviceInfo;
      this.entry = entry;
   }

   @Override
   public final void onClick(View view) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
      // The title depends on isMouse, but the positive button uses the same label for both.
      dialog.setTitle(this.activity.isMouse ? R.string.reboot_mouse_confirm : R.string.reboot_keyboard_confirm);
      dialog.setPositiveButton(R.string.reboot_mouse_s, new RebootConfirmListener(this));
      // Cancel has no listener, so it only closes the dialog.
      dialog.setNegativeButton(android.R.string.cancel, null);
      dialog.create().show();
   }
}
