package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Handles the two-item import menu shown outside default mode. Item 0 picks an image, and any
 * other item scans a QR code.
 */
public final class ImportReadQrListener implements DialogInterface.OnClickListener {
    public final ImportMenuClickListener menu;

    public ImportReadQrListener(ImportMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BarcodeScanner.QrScanIntentBuilder scanIntent;
        ImportMenuClickListener menu = this.menu;
        if (which == 0) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The picked image comes back to the connection with request code 101.
            menu.connection.startActivityForResult(intent, 101);
        } else {
            scanIntent = new BarcodeScanner.QrScanIntentBuilder(menu.connection.µP());
            scanIntent.fragment = menu.connection;
            scanIntent.desiredFormats = Arrays.asList(new String[]{"QR_CODE"});
            HashMap extras = scanIntent.extras;
            extras.put("PROMPT_MESSAGE", "");
            Boolean disabled = Boolean.FALSE;
            extras.put("BEEP_ENABLED", disabled);
            extras.put("SCAN_ORIENTATION_LOCKED", disabled);
            scanIntent.initiateScan();
            // importMode 0 records that this scan was the QR path; the barcode path sets 1.
            menu.connection.importMode = 0;
        }
    }
}
