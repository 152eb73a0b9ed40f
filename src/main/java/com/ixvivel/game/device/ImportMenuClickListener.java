/*
 * Opens the import-source picker for the device settings fragment. AppHelper.isDefaultMode()
 * decides both the list and its handler: default mode offers three sources handled by
 * ImportTypeListener, and any other mode offers two handled by ImportReadQrListener.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;

public final class ImportMenuClickListener implements View.OnClickListener {
    public final DeviceSettingsFragment connection;

    public ImportMenuClickListener(DeviceSettingsFragment connection) {
        this.connection = connection;
    }

    @Override
    public final void onClick(View v) {
        DeviceSettingsFragment c = connection;
        AlertDialog.Builder builder = new AlertDialog.Builder(c.getActivity());
        builder.setTitle(R.string.select_import_type);
        if (AppHelper.isDefaultMode()) {
            // Item order is the contract with the listeners, which branch on the tapped index: 0
            // picks an image, 1 starts a QR-only scan, and 2 starts a scan of any barcode type.
            builder.setItems(new String[]{
                            c.getString(R.string.import_type_read_qrcode),
                            c.getString(R.string.import_type_scan_qrcode),
                            c.getString(R.string.import_type_scan_barcode)},
                    new ImportTypeListener(this));
        } else {
            builder.setItems(new String[]{
                            c.getString(R.string.import_type_read_qrcode),
                            c.getString(R.string.import_type_scan_qrcode)},
                    new ImportReadQrListener(this));
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
