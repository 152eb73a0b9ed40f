/*
 * Runs after the bond-removal prompt of a firmware upgrade. If
 * DeviceSettingsFragment.isBondRemoved reports that the bonded device's bond is still there, it
 * shows a dialog telling the user, by the target device's name, to remove the bond; if the bond is
 * gone, it does nothing.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.miracletek.game.R;

public final class RemoveBondClickListener implements DialogInterface.OnClickListener {
    public final FirmwareRowUpgradeClickListener listener;
    public final BluetoothDevice bondedDevice;
    public final BluetoothDevice targetDevice;

    public RemoveBondClickListener(FirmwareRowUpgradeClickListener listener, BluetoothDevice bondedDevice,
                            BluetoothDevice targetDevice) {
        this.listener = listener;
        this.bondedDevice = bondedDevice;
        this.targetDevice = targetDevice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirmwareRowUpgradeClickListener l = this.listener;
        if (!DeviceSettingsFragment.isBondRemoved(this.bondedDevice)) {
            DeviceSettingsFragment.FirmwareRowHolder holder = l.holder;
            // setCancelable(false) keeps the back key and outside taps from closing this dialog,
            // so only OK dismisses it; the name shown comes from targetDevice, not from the bonded
            // device that was checked.
            new AlertDialog.Builder(holder.fragment.context)
                    .setTitle(R.string.device_firmware_upgrade)
                    .setMessage(holder.fragment.context.getString(R.string.firmware_upgrade_remove_bond_tips,
                            this.targetDevice.getName()))
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
