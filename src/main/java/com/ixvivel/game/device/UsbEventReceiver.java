/*
 * Routes USB broadcasts for UsbRelayManager. An attach hands the device to
 * findAndRequestPermission. A detach or a permission reply counts only for the device the manager
 * currently holds, and it updates the shared Device registry and the manager. On detach it
 * broadcasts a disconnect with the matching channel-1 entry id when no relay is active; otherwise
 * it asks the notifier to drop the relay, and then it closes the manager. A granted permission
 * reuses or allocates a channel-1 entry, broadcasts a connect, starts the manager's I/O thread and
 * schedules a ConflictDialogTask.
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixvivel.game.util.Device;

public final class UsbEventReceiver extends BroadcastReceiver {
    public final UsbRelayManager manager;

    /** The manifest's instance, which Android creates for ATTACHED: it serves the shared manager. */
    public UsbEventReceiver() {
        this(UsbRelayManager.getInstance());
    }

    public UsbEventReceiver(UsbRelayManager mgr) {
        super();
        this.manager = mgr;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        boolean hideAlert = false;
        UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // Without a device extra, the device the manager already holds is used, so the match check
        // below passes whenever one is held.
        if (dev == null) {
            hideAlert = true;
            dev = this.manager.usbDevice;
        }
        // A plugged dongle: the manager asks for the permission whose answer comes back below.
        if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            this.manager.findAndRequestPermission(context.getApplicationContext(), dev);
            return;
        }
        // Events for any other device, or arriving while the manager holds none, are ignored.
        if (this.manager.usbDevice == null || !this.manager.usbDevice.equals(dev)) {
            return;
        }

        boolean checkSuccess = false;
        if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            if (this.manager.relayId < 0) {
                Intent i = new Intent("com.ixvivel.game.device.action.USB_DEVICE_DISCONNECTED");
                Device device = Device.getInstance();
                String label = this.manager.buildLabel();
                // The entry is found by exact name equality with the current label on channel 1;
                // if none matches, no disconnect broadcast is sent.
                for (Device.DeviceEntry e : device.filterEntries(-1, false)) {
                    if (e.name.equals(label) && e.channel == 1) {
                        i.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", e.id);
                        checkSuccess = true;
                        break;
                    }
                }
                if (checkSuccess) {
                    this.manager.notifier.context.sendBroadcast(i);
                }
            } else {
                this.manager.notifier.disconnectDevice(this.manager.relayId, this.manager.getRelayKey());
            }
            // Close comes last because buildLabel above needs the device and cached label that
            // close clears.
            this.manager.close();
        } else if (action.equals("com.ixvivel.game.device.action.REQUEST_PERMISSION")) {
            // Close drops any earlier connection and clears the device and label, so after dev is
            // stored again buildLabel computes a fresh label for it.
            this.manager.close();
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, hideAlert)) {
                Intent i = new Intent("com.ixvivel.game.device.action.USB_DEVICE_CONNECTED");
                this.manager.usbDevice = dev;
                Device device = Device.getInstance();
                String label = this.manager.buildLabel();
                for (Device.DeviceEntry e : device.filterEntries(-1, false)) {
                    if (e.matchesName(label) && e.channel == 1) {
                        i.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", e.id);
                        checkSuccess = true;
                        break;
                    }
                }
                // When no channel-1 entry matches the label, a new entry is allocated and its id
                // is broadcast instead.
                if (!checkSuccess) {
                    i.putExtra("com.ixvivel.game.device.action.extra.DEVICE_ID", device.allocateEntry(1, label).id);
                }

                this.manager.notifier.context.sendBroadcast(i);
                this.manager.ioThread = this.manager.new UsbIoThread(dev);
                this.manager.ioThread.start();
                // Check for a conflicting Bluetooth connection after a delay.
                this.manager.handler.postDelayed(new ConflictDialogTask(this, device, label), 3000);
            }
        }
    }
}
