/*
 * Saves a QR bitmap as a PNG in the shared "c" directory under a timestamped name and tells the
 * user where it went. The directory is created if missing, and the stream is closed in all cases.
 * The toast appears only after the write succeeds.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.Context;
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

public final class QrSaveClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Bitmap bitmap;
    public final Context context;

    public QrSaveClickListener(MouseSettingsActivity activity, Bitmap bitmap, MouseSettingsActivity context) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File sharedFile = AppStorage.getInstance().getSharedFile("c", null);
        if (!sharedFile.exists()) {
            sharedFile.mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        // The name is "c" followed by the pattern _yyyy_MM_dd_HH_mm_ss. The US locale keeps the
        // digits ASCII. A second save within the same second reuses the name and overwrites the
        // first file.
        File sharedFile2 = AppStorage.getInstance().getSharedFile("c", "c" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".png");
        try {
            fileOutputStream = new FileOutputStream(sharedFile2);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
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
        // The path must contain the segment the toast starts from. Otherwise indexOf returns -1
        // and substring throws.
        String absolutePath = sharedFile2.getAbsolutePath();
        // The toast shows the path from "/ixvivel" onward rather than the full absolute path.
        Toast createMessageToast = ToastHelper.makeToast(this.context, this.activity.getString(R.string.qrcode_saved_at, new Object[]{absolutePath.substring(absolutePath.indexOf("/ixvivel"))}), true);
        // 48 is Gravity.TOP.
        createMessageToast.setGravity(48, 0, 0);
        createMessageToast.show();
    }
}
