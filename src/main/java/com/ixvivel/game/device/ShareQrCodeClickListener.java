/*
 * Shares a QR code image through the system chooser when a dialog button is pressed. The bitmap is
 * written as a PNG to a fixed file in the app's shared storage, exposed through a FileProvider
 * content URI, and sent with a send intent whose chooser is titled with the app name. Any failure
 * while writing or launching is printed and the share is abandoned. The output stream is closed in
 * every case.
 */
package com.ixvivel.game.device;

import android.app.Activity;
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

public final class ShareQrCodeClickListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsFragment.ConfigEditor owner;
    public final Bitmap bitmap;
    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileOutputStream fileOutputStream;
        fileOutputStream = null;
        AppStorage hostFileServer = AppStorage.getInstance();
        // The parent directory is created first because FileOutputStream does not create missing
        // directories and would throw.
        File dir = hostFileServer.getSharedFile("i", null);
        if (!dir.exists())
            dir.mkdirs();
        hostFileServer = AppStorage.getInstance();
        // The file name is the same every time, so each share overwrites the previous image.
        File httpFile = hostFileServer.getSharedFile("i", "qrcode.png");
        try {
            fileOutputStream = new FileOutputStream(httpFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            // A content URI under the app's provider authority lets the receiving app read the
            // file without direct file-path access.
            Uri httpUri = FileProvider.getUriForFile(context, AppHelper.getFileProviderAuthority(context), httpFile);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, httpUri);
            Intent shareIntent = Intent.createChooser(sendIntent, owner.fragment.getString(R.string.app_name));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.fragment.startActivity(shareIntent);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ShareQrCodeClickListener(DeviceSettingsFragment.ConfigEditor paramConfigEditor, Bitmap paramBitmap, Activity paramActivity) {
        owner = paramConfigEditor;
        bitmap = paramBitmap;
        context = paramActivity;
    }
}
