/*
 * Handles the confirming button of a bonding prompt: it writes false to the
 * without_activate_mode_bond_remind preference, asks the system to bond with the chosen device and
 * stores that device in the fragment's pendingBondDevice field.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class BondConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "without_activate_mode_bond_remind", false);
        device.createBond();
        owner.pendingBondDevice = device;
    }

    public final DeviceSettingsFragment owner;

    public final GameSettings settings;

    public final BluetoothDevice device;

    public BondConfirmListener(DeviceSettingsFragment p, GameSettings s, BluetoothDevice d) {
        owner = p;
        settings = s;
        device = d;
    }
}
