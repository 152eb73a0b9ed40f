/*
 * Shares a QR code bitmap as an image. It writes the bitmap as qrcode.png into the "m" shared
 * directory, turns that file into a FileProvider content URI, and starts a chooser with an
 * ACTION_SEND intent. Exceptions are printed, and the stream is closed in finally whatever
 * happened.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class QrCodeShareListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity activity;
    public final Bitmap bitmap;

    public QrCodeShareListener(MouseMacroActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = activity;
        // A null name gives the directory itself, which is created if missing so the
        // FileOutputStream can open a file inside it.
        File parentFile = AppStorage.getInstance().getSharedFile("m", null);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        File file = AppStorage.getInstance().getSharedFile("m", "qrcode.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. The stream truncates any
            // earlier qrcode.png, so only the latest code is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Flushed before the URI is handed out, so the bytes are written by the time another
            // app reads the file.
            fos.flush();
            // A content URI from the app's provider authority is shared instead of a raw file
            // path.
            Uri uri = FileProvider.getUriForFile(context, AppHelper.getFileProviderAuthority(context), file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent = Intent.createChooser(shareIntent, context.getString(R.string.app_name));
            // NEW_TASK is added because the chooser is started through a plain Context reference.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
