/*
 * Runs once on the relay manager's handler, three seconds after a USB device is granted, and warns
 * the user when the same device name also shows up on another channel. The check goes through the
 * shared Device registry. The config found by name must report isBothBtUsbSupported, and
 * filterEntries(2, false) must hold an entry with that name off channel 1. When both hold, a
 * warning dialog with a single OK button is built on the notifier's context and shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class ConflictDialogTask implements Runnable{
    public final UsbEventReceiver receiver;
    public final Device device;
    public final String name;
    public ConflictDialogTask(
            UsbEventReceiver receiver, Device device, String name) {
        this.receiver = receiver;
        this.device = device;
        this.name = name;
    }

    @Override
    public void run() {
        Device.DeviceConfig config = this.device.findConfigByName(this.name);
        boolean hasBtConn = false;
        if (config != null && config.isBothBtUsbSupported()) {
            for (Device.DeviceEntry candidateEntry : this.device.filterEntries(
                    2, false)) {
                // A conflict is an entry with the same name on any channel other than 1, which is
                // the channel UsbEventReceiver allocates USB entries under.
                if (candidateEntry.channel != 1
                        && candidateEntry.name.equals(this.name)) {
                    hasBtConn = true;
                    break;
                }
            }
        }
        if (hasBtConn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.receiver.manager.notifier.context);
            builder.setTitle(R.string.warning);
            builder.setMessage(this.receiver.manager.notifier.context.getString(
                    R.string.device_conflict_plugin_usb_when_bt_connected,
                    this.device.findConfigByName(this.name).getDisplayMame()));
            builder.setPositiveButton(android.R.string.ok, null);
            Dialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(window);
            }
            dialog.show();
        }
    }
}
