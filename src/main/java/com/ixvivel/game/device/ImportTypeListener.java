/*
 * Handles the three-item import list shown in default mode. Indexes 0 and 1 work like
 * ImportReadQrListener: index 0 opens an image picker with request code 101, and index 1 starts a
 * QR-only scan and sets the fragment's importMode to 0. Index 2 starts a scan that accepts every
 * barcode format and sets importMode to 1. That scan starts only when exactly one device entry
 * passes filterEntries(2, false); with zero or several entries it shows an error toast and starts
 * nothing.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

import java.util.Arrays;
import com.google.zxing.integration.android.IntentIntegrator;

public final class ImportTypeListener implements DialogInterface.OnClickListener {
    public final ImportMenuClickListener menu;

    public ImportTypeListener(ImportMenuClickListener menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IntentIntegrator scanIntent;
        ImportMenuClickListener menu = this.menu;
        if (which == 0) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            menu.connection.startActivityForResult(intent, 101);
        } else if (which == 1) {
            scanIntent = new IntentIntegrator(menu.connection.requireActivity());
            scanIntent.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
            scanIntent.addExtra("PROMPT_MESSAGE", "");
            Boolean disabled = Boolean.FALSE;
            scanIntent.addExtra("BEEP_ENABLED", disabled);
            scanIntent.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
            menu.connection.startActivityForResult(scanIntent.createScanIntent(), IntentIntegrator.REQUEST_CODE);
            menu.connection.importMode = 0;
        } else {
            // barcode import needs exactly one matching device
            if (Device.getInstance().filterEntries(2, false).size() != 1) {
                Context context = menu.connection.context;
                ToastHelper.makeErrorToast(context, context.getString(R.string.log_product_connect_warning), true)
                        .show();
                return;
            }
            // This scan differs from the QR scan only in its accepted formats and the importMode
            // it sets. Both scans return under IntentIntegrator.REQUEST_CODE, so importMode is the
            // only value set here that separates the two results.
            scanIntent = new IntentIntegrator(menu.connection.requireActivity());
            scanIntent.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            scanIntent.addExtra("PROMPT_MESSAGE", "");
            Boolean disabled = Boolean.FALSE;
            scanIntent.addExtra("BEEP_ENABLED", disabled);
            scanIntent.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
            menu.connection.startActivityForResult(scanIntent.createScanIntent(), IntentIntegrator.REQUEST_CODE);
            menu.connection.importMode = 1;
        }
    }
}
