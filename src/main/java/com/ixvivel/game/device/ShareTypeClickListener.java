/*
 * Handles the share-format choice for an uploaded macro. Index 0 builds a share message from the
 * callback's name, detail and note fields plus a link from buildShareLink("m", macroId), and shows
 * it with copy and share buttons. Any other index encodes that same link as a QR code and shows it
 * with save and share buttons. Every dialog here is non-cancelable and can be closed only by its
 * buttons.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.miracletek.game.R;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.ui.ToastHelper;

public final class ShareTypeClickListener implements DialogInterface.OnClickListener {
    public final MacroTransferCallback callback;
    public final String macroId;

    public ShareTypeClickListener(MacroTransferCallback callback, String macroId) {
        this.callback = callback;
        this.macroId = macroId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String key = macroId;
        MacroTransferCallback tempCallback = callback;
        // Index 0 is the text item the callback lists first. Every other index, not only 1, falls
        // to the QR branch.
        if (which == 0) {//文本
            MouseMacroActivity ctx = tempCallback.activity;
            // The fourth format argument is always an empty string, and the link is the fifth.
            String tip = ctx.getString(R.string.macro_share_data, tempCallback.nameEdit.getText().toString(), tempCallback.detailEdit.getText().toString(), tempCallback.noteEdit.getText().toString(), "", com.ixvivel.game.util.ApiUrls.buildShareLink("m", key));
            // Copy is on the negative button, share on the positive, and cancel on the neutral.
            new AlertDialog.Builder(ctx).setTitle(R.string.property_setting_macro_share).setMessage(tip)
                    .setNegativeButton(android.R.string.copy, new CopyTextClickListener(ctx, tip))
                    .setPositiveButton(R.string.intensity_share_s, new ShareTextClickListener2(ctx, tip))
                    .setNeutralButton(R.string.cancel, null).setCancelable(false).create().show();

        } else {//二维码
            MouseMacroActivity ctx = tempCallback.activity;
            Bitmap bitmap = null;
            try {
                // Encodes the macro id into a 400x400 image. An error is shown and no dialog opens.
                bitmap = new BarcodeEncoder().encodeBitmap(com.ixvivel.game.util.ApiUrls.buildShareLink("m", key), BarcodeFormat.QR_CODE, 400, 400);
            } catch (Exception e) {
                ToastHelper.makeToast(ctx, String.valueOf(e), true).show();
                return;
            }
            // The save and share handlers get the same bitmap, so the image saved or sent is the
            // one displayed.
            AlertDialog dialog1 = new AlertDialog.Builder(ctx).setTitle(R.string.config_share)
                    .setNegativeButton(R.string.save, new QrCodeSaveListener(ctx, bitmap))
                    .setPositiveButton(R.string.config_share_s, new QrCodeShareListener(ctx, bitmap))
                    .setNeutralButton(R.string.cancel, null).setCancelable(false).create();
            Window window1 = dialog1.getWindow();
            if (window1 != null) {
                // The layout is inflated and given the bitmap only when the dialog has a window.
                // Without one, the dialog shows its buttons but no image.
                View view = LayoutInflater.from(ctx).inflate(R.layout.share_qrcode, null);
                dialog1.setView(view, 0, 0, 0, 0);
                ((ImageView) (view.findViewById(R.id.qrcode))).setImageBitmap(bitmap);
            }
            dialog1.show();
        }
    }
}
