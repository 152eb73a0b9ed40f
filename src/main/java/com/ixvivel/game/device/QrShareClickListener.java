/*
 * Shares a QR bitmap through the system chooser. The image is written as qrcode.png in the shared
 * "c" directory, the file is wrapped in a FileProvider content URI, and an ACTION_SEND image
 * chooser titled with the app name is started. The fixed file name means each share overwrites the
 * previous image.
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

public final class QrShareClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Context context;
    public final Bitmap qrBitmap;

    public QrShareClickListener(MouseSettingsActivity activity, Bitmap qrBitmap, MouseSettingsActivity context) {
        this.activity = activity;
        this.qrBitmap = qrBitmap;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.activity;
        File sharedFile = AppStorage.getInstance().getSharedFile("c", null);
        if (!sharedFile.exists()) {
            sharedFile.mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        File sharedFile2 = AppStorage.getInstance().getSharedFile("c", "qrcode.png");
        try {
            fileOutputStream = new FileOutputStream(sharedFile2);
            this.qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            // The authority must match a FileProvider declared in the manifest and covering this
            // directory, or getUriForFile throws IllegalArgumentException. That exception lands in
            // the catch below.
            Uri uri = FileProvider.getUriForFile(this.context, AppHelper.getFileProviderAuthority(this.context), sharedFile2);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            Intent createChooser = Intent.createChooser(intent, context.getString(R.string.app_name));
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start whatever kind of Context launches it.
            createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(createChooser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed after the chooser is launched. The data was already flushed, so
            // the file is complete before another app reads it.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
