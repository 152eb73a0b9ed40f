/*
 * Starts system bonding with the chosen device when a dialog button is pressed and stores that
 * device in the fragment's pendingBondDevice field, leaving preferences untouched.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

public final class BondListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        device.createBond();
        owner.pendingBondDevice = device;
    }

    public final DeviceSettingsFragment owner;

    public final BluetoothDevice device;

    public BondListener(DeviceSettingsFragment p, BluetoothDevice d) {
        owner = p;
        device = d;
    }
}
