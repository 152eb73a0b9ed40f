/*
 * Handles the remove-bond button of the disconnect dialog. It walks the adapter's bonded Bluetooth
 * devices and builds a key for each from its name, its address and the device config string. It
 * stops at the first key that matches the entry held by the owning DeviceDisconnectClickListener,
 * and for that match it may open a follow-up dialog in the fragment's activity that shows the key.
 * Nothing happens when Bluetooth is off or when no bonded device matches.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class BondedDeviceRemoveListener
        implements DialogInterface.OnClickListener {

    /**
     * Disconnect listener whose entry is matched against the bonded devices and whose row binder
     * leads to the fragment used to host the dialog.
     */
    public final DeviceDisconnectClickListener listener;

    public BondedDeviceRemoveListener(DeviceDisconnectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            for (BluetoothDevice bondedDevice : bluetoothAdapter.getBondedDevices()) {
                // The key may be null, which the next check skips; otherwise it is both matched
                // and inserted into the tips text.
                String deviceKey = Core2.DeviceUtils.resolveName(
                        bondedDevice.getName(),
                        bondedDevice.getAddress(),
                        Device.getInstance().buildConfigString());
                if (deviceKey != null && listener.entry.matchesName(deviceKey)) {
                    DeviceSettingsFragment.DeviceListAdapter.DeviceRowBinder rowBinder = listener.rowBinder;
                    DeviceSettingsFragment.DeviceListAdapter connectionAdapter = rowBinder.adapter;
                    DeviceSettingsFragment connection = connectionAdapter.fragment;
                    // A dialog with the key and removal tips appears only when isBondRemoved
                    // returns false for the match.
                    if (!DeviceSettingsFragment.isBondRemoved(bondedDevice)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                connection.activity);
                        builder.setTitle(R.string.remove_bond);
                        builder.setMessage(connection.getString(R.string.remove_bond_tips, deviceKey));
                        builder.setPositiveButton(android.R.string.ok, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return;
                    }
                    // Returning here means only the first matching bonded device is handled, and
                    // later devices with the same key are never examined.
                    return;
                }
            }
        }
    }
}
