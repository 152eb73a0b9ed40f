/*
 * On OK in the remove-device dialog, drops the device's stored info, removes its entry and redraws
 * the list.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.Device;

public final class RemoveDeviceConfirmListener implements DialogInterface.OnClickListener {
  public final DeviceLongClickListener longClickListener;
  public final Device device;

  public RemoveDeviceConfirmListener(final DeviceLongClickListener longClickListener, final Device device) {
    this.longClickListener = longClickListener;
    this.device = device;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // The address is looked up while the entry is still at this position, before removeEntry runs
    // on the next line.
    DeviceInfo.getInstance().removeDevice(this.longClickListener.position, Device.getInstance().getEntryAddress(this.longClickListener.position));
    this.device.removeEntry(this.longClickListener.position);
    this.longClickListener.holder.adapter.fragment.reloadDevices();
  }
}
