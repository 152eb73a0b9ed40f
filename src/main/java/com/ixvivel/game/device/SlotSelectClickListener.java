/*
 * Makes a slot list behave as a single choice: clicking a row selects it and clears every other
 * row. Only when the clicked row was not already selected does it tell the selected device to
 * switch. The command is a four-byte packet of a fixed leading byte, the length, the slot index
 * and the item value, followed by an empty frame, and the adapter redraws afterward.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.util.Device;

import java.io.ByteArrayOutputStream;

public final class SlotSelectClickListener implements View.OnClickListener {
  public final DeviceSettingsFragment.SlotSection.SlotAdapter slot;
  public final int position;
  public final DeviceInfo sender;

  @Override
  public final void onClick(View v) {
    int i = 0;
    for(int n = slot.items.size(); i < n; ++i) {
      DeviceSettingsFragment.SlotSection.SlotItem slotItem = slot.items.get(i);
      byte[] dataPacket;
      if (i == position) {
        if (!slotItem.selected) {
          slotItem.selected = true;
          int id = slot.section.fragment.deviceSelector.getSelectedId();
          Device.DeviceEntry entry = Device.getInstance().getEntryById(id);
          if (entry != null) {
            int id1 = entry.id;
            String address = entry.address;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(3);
            outputStream.write(0);
            outputStream.write(slot.slotIndex);
            outputStream.write(slotItem.value);
            // Four bytes are written, so the length byte becomes 4; write keeps only the low eight
            // bits of each value.
            dataPacket = outputStream.toByteArray();
            // the second byte carries the packet length
            dataPacket[1] = (byte)dataPacket.length;
            sender.writeDevice(id1, address, dataPacket, false);
          }
          // Sent even when no entry matched the selected id and the packet was skipped.
          sender.writeEmptyFrame(slot.section.fragment.deviceSelector.getSelectedId());
        }
      } else {
        slotItem.selected = false;
      }
    }
    slot.notifyDataSetChanged();
  }

  public SlotSelectClickListener(DeviceSettingsFragment.SlotSection.SlotAdapter paramSlotAdapter, int paramInt, DeviceInfo paramDeviceInfo) {
    slot = paramSlotAdapter;
    position = paramInt;
    sender = paramDeviceInfo;
  }
}
