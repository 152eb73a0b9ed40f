/*
 * Opens a rename dialog for a connected device row, prefilled with its current display name; taps
 * on other rows are ignored. Confirming is handled by RenameConfirmListener, and an
 * InputFocusShowListener runs when the dialog appears.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class RenameClickListener implements View.OnClickListener {
  public final DeviceSettingsFragment.DeviceListAdapter.DeviceHolder holder;
  public final Device device;
  public final Device.DeviceEntry entry;

  public RenameClickListener(DeviceSettingsFragment.DeviceListAdapter.DeviceHolder holder, Device device, Device.DeviceEntry entry) {
    this.holder = holder;
    this.device = device;
    this.entry = entry;
  }

  @Override
  public final void onClick(View v) {
    if(!this.device.isStateConnected(this.entry.id)) {
      return;
    }

    AlertDialog.Builder dialog = new AlertDialog.Builder(this.holder.adapter.fragment.getContext());
    dialog.setTitle(this.holder.adapter.fragment.getString(R.string.device_rename));

    // Inflating against listContainer with attachToRoot false gives the layout its parameters
    // without adding it to the list; the dialog becomes its parent.
    final View dialogView = LayoutInflater.from(this.holder.adapter.fragment.getContext()).inflate(R.layout.text_input_layout, (ViewGroup) this.holder.adapter.fragment.listContainer, false);
    ((EditText) dialogView.findViewById(R.id.input)).setText(this.device.getDisplayName(this.entry.id));
    dialog.setView(dialogView);

    dialog.setPositiveButton(android.R.string.ok, new RenameConfirmListener(this, dialogView));
    dialog.setNegativeButton(android.R.string.cancel, new DeviceSettingsFragment.ConfigEditor.DismissClickListener());

    // AlertDialog.Builder has no show-listener setter, so the dialog is created first and the
    // listener is set on it.
    AlertDialog d = dialog.create();
    d.setOnShowListener(new InputFocusShowListener(this, dialogView));
    d.show();
  }
}
