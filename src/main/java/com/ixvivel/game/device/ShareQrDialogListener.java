/*
 * Acts on the choice made in a share dialog for one configuration. Choice 0 builds a text from the
 * owning dialog's name, title and description inputs plus a share link made from shareData, and
 * shows it with copy and share buttons. Any other choice encodes the same link as a QR image and
 * shows it with save and share buttons.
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

public final class ShareQrDialogListener implements DialogInterface.OnClickListener {
    public final ShareDialogOwner parent;
    public final String shareData;

    public ShareQrDialogListener(ShareDialogOwner parent, String data) {
        this.parent = parent;
        shareData = data;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if (which == 0) {
            MouseSettingsActivity act = parent.outer.activity;
            // The format gets, in order, the name, title and description texts, an empty string,
            // and the link built with type "c".
            String shareCont = act.getString(R.string.config_share_data,
                parent.outer.nameInput.getText().toString(),
                parent.outer.titleInput.getText().toString(),
                parent.outer.descInput.getText().toString(),"",
                com.ixvivel.game.util.ApiUrls.buildShareLink("c", shareData));
            // The dialog is not cancelable, so only its three buttons close it. Cancel has no
            // listener and just dismisses.
            new AlertDialog.Builder(act).setTitle(R.string.config_share).setMessage(shareCont)
                .setNegativeButton(android.R.string.copy, new TextCopyClickListener(act, shareCont, act))
                .setPositiveButton(R.string.config_share_s, new ShareTextClickListener(act, shareCont))
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(false)
                .create().show();
        } else {
            MouseSettingsActivity act = parent.outer.activity;
            Bitmap bitmap = null;
            try {
                // This is the same link as in the text path, so both choices share one address.
                String data= com.ixvivel.game.util.ApiUrls.buildShareLink("c", shareData);
                // Makes a 400 x 400 pixel code. Any exception shows the error and stops here, so
                // no null bitmap reaches the button listeners or the image view.
                bitmap = new BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE, 400, 400);
            } catch (Exception e) {
                // The error dialog shows the exception's own text.
                new AlertDialog.Builder(act).setTitle(R.string.config_share).setMessage(e.toString())
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
                return;
            }
            // The save and share listeners both receive the encoded bitmap.
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.config_share)
                .setNegativeButton(R.string.save, new QrSaveClickListener(act, bitmap, act))
                .setPositiveButton(R.string.config_share_s, new QrShareClickListener(act, bitmap, act))
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(false);

            AlertDialog dialog2 = builder.create();
            // The image view is filled only when the dialog has a window; otherwise the dialog
            // shows without the code.
            Window win = dialog2.getWindow();
            if (win != null) {
                LayoutInflater inflater = LayoutInflater.from(act);
                View root = inflater.inflate(R.layout.share_qrcode, null);
                // The view is set with no spacing around it, and before show, so it becomes part
                // of the dialog's content.
                dialog2.setView(root, 0, 0, 0, 0);
                ImageView imageView = (ImageView) root.findViewById(R.id.qrcode);
                imageView.setImageBitmap(bitmap);
            }
            dialog2.show();
        }
    }
}
