/*
 * Handles a long press on a device row. A disconnected row is offered for removal through a
 * confirm dialog, as long as more than one entry is listed. A connected row instead has its
 * address copied to the clipboard, with a toast and a vibration. Returning true marks the press as
 * consumed.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.VibrationController;

import app.ui.ToastHelper;

public final class DeviceLongClickListener implements View.OnLongClickListener {
  public final DeviceSettingsFragment.DeviceListAdapter.DeviceHolder holder;
  public final int position;

  public DeviceLongClickListener(DeviceSettingsFragment.DeviceListAdapter.DeviceHolder holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public final boolean onLongClick(View v) {
    Device device = Device.getInstance();
    final int position = this.position;

    // Removal needs more than one entry from filterEntries(-1, false) and a disconnected row;
    // failing either, the connected branch is tried instead.
    if(device.filterEntries(-1, false).size() > 1 && device.isDisconnected(position)) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this.holder.adapter.fragment.activity);
      dialog.setTitle(R.string.device_remove);

      dialog.setPositiveButton(android.R.string.ok, new RemoveDeviceConfirmListener(this, device));
      dialog.setNegativeButton(android.R.string.cancel, new DeviceSettingsFragment.ConfigEditor.DismissClickListener());

      dialog.create().show();

      return true;
    } else if(device.isStateConnected(position)) {
      ClipboardManager cm = (ClipboardManager) this.holder.adapter.fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE);

      // With no clipboard service the press is left unconsumed.
      if(cm == null) {
        return false;
      }

      // The clip has no label and its text is the row's address, while the toast names the row by
      // its label.
      cm.setPrimaryClip(ClipData.newPlainText(null, device.getEntryAddress(position)));

      ToastHelper.makeToast(this.holder.adapter.fragment.activity, this.holder.adapter.fragment.activity.getResources().getString(R.string.device_mac_copied, device.getEntryLabel(position)), false).show();

      VibrationController.getInstance().vibrateNow();

      return true;
    }

    return false;
  }
}
