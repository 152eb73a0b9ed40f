/*
 * Saves a QR code bitmap as a PNG in the app's shared folder when the dialog button is pressed,
 * then shows a notice with the saved path. The file name carries a timestamp. A write failure logs
 * the error and returns without a notice.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class QrCodeSaveListener implements DialogInterface.OnClickListener {
    public final Bitmap bitmap;
    public final MouseMacroActivity mouseActivity;

    public QrCodeSaveListener(MouseMacroActivity activity, Bitmap bitmap) {
        this.mouseActivity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FileOutputStream fileOutputStream = null;
        File sharedFile = AppStorage.getInstance().getSharedFile("m", null);
        // mkdirs is called on the result of getSharedFile with no file name, creating the folder
        // before the file inside it is written.
        if (!sharedFile.exists()) {
            sharedFile.mkdirs();
        }
        // Locale.US keeps the digits Western whatever the device locale. Names take the form
        // m_yyyy_MM_dd_HH_mm_ss.png, so saves made in different seconds go to different files.
        File externalSharedFile = AppStorage.getInstance().getSharedFile("m", "m" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".png");
        try {
            fileOutputStream = new FileOutputStream(externalSharedFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The return inside catch still runs the finally block, so the stream is closed before
            // the method leaves without a notice.
            return;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        String absolutePath = externalSharedFile.getAbsolutePath();
        // Show the saved path starting at the app's own folder
        Toast toast = ToastHelper.makeToast(this.mouseActivity, this.mouseActivity.getString(R.string.qrcode_saved_at, new Object[]{absolutePath.substring(absolutePath.indexOf("/ixvivel"))}), false);
        toast.setGravity(48, 0, 0);
        toast.show();
    }
}
