/*
 * Opens a disconnect dialog for a device row, but only when the Device manager reports the row's
 * entry as connected. OK goes to DisconnectConfirmListener and cancel goes to a dismiss listener.
 * Outside USB mode, a message and a neutral remove-bond button backed by
 * BondedDeviceRemoveListener are added. Both listeners read this object's entry and row binder.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class DeviceDisconnectClickListener
        implements View.OnClickListener {

    public final Device.DeviceEntry entry;
    public final DeviceSettingsFragment.DeviceListAdapter.DeviceRowBinder rowBinder;

    public DeviceDisconnectClickListener(DeviceSettingsFragment.DeviceListAdapter.DeviceRowBinder rowBinder,
                                         Device.DeviceEntry entry) {
        this.rowBinder = rowBinder;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        Device deviceManager = Device.getInstance();
        if (deviceManager.isStateConnected(entry.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    rowBinder.adapter.fragment.activity);
            builder.setTitle(R.string.disconnect_device);
            builder.setPositiveButton(android.R.string.ok, new DisconnectConfirmListener(this));
            builder.setNegativeButton(android.R.string.cancel, new DeviceSettingsFragment.ConfigEditor.DismissClickListener());
            // In USB mode the dialog offers only OK and cancel, with no message.
            if (!DeviceInfo.getInstance().isUsbMode()) {
                builder.setMessage(R.string.remove_bonded_device);
                builder.setNeutralButton(R.string.remove_bond, new BondedDeviceRemoveListener(this));
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
