/*
 * Opens the system location settings when a dialog button is pressed, using startActivityForResult
 * with request code 106 so the fragment's onActivityResult can recognise the return from that
 * screen.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        owner.startActivityForResult(intent, 106);
    }

    public final DeviceSettingsFragment owner;

    public LocationSettingsListener(DeviceSettingsFragment p) {
        owner = p;
    }
}
