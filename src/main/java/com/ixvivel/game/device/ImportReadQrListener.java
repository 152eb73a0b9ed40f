/*
 * Handles the two-item import list shown outside default mode. Index 0 opens a system image picker
 * via GET_CONTENT, and any other index starts a QR-only scan. Both results come back to the
 * fragment's onActivityResult, where the request code tells them apart.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.Arrays;
import com.google.zxing.integration.android.IntentIntegrator;

public final class ImportReadQrListener implements DialogInterface.OnClickListener {
    public final ImportMenuClickListener menu;

    public ImportReadQrListener(ImportMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IntentIntegrator scanIntent;
        ImportMenuClickListener menu = this.menu;
        if (which == 0) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 101 marks the image-pick result; this branch leaves importMode
            // unchanged.
            menu.connection.startActivityForResult(intent, 101);
        } else {
            scanIntent = new IntentIntegrator(menu.connection.requireActivity());
            scanIntent.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
            // These extras give the scan a blank prompt and switch off both the beep and the
            // locked orientation.
            scanIntent.addExtra("PROMPT_MESSAGE", "");
            Boolean disabled = Boolean.FALSE;
            scanIntent.addExtra("BEEP_ENABLED", disabled);
            scanIntent.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
            menu.connection.startActivityForResult(scanIntent.createScanIntent(), IntentIntegrator.REQUEST_CODE);
            // startActivityForResult returns before the scan finishes, so importMode is already 0
            // by the time any result arrives.
            menu.connection.importMode = 0;
        }
    }
}
