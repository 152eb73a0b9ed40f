package com.ixvivel.game.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ixvivel.game.util.AppStorage;
import com.miracletek.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.ToastHelper;

/**
 * Saves the intensity QR bitmap as a timestamped PNG in the shared "i" directory and shows where.
 */
public final class SaveQrCodeClickListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsFragment.ConfigEditor owner;
    public final Bitmap bitmap;
    public final Context context;

    public SaveQrCodeClickListener(DeviceSettingsFragment.ConfigEditor owner, Bitmap bitmap, Activity context) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File sharedFile = AppStorage.getInstance().getSharedFile("i", null);
        if (!sharedFile.exists()) {
            sharedFile.mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        File sharedFile2 = AppStorage.getInstance().getSharedFile("i", "i" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".png");
        try {
            fileOutputStream = new FileOutputStream(sharedFile2);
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
        String absolutePath = sharedFile2.getAbsolutePath();
        int at = absolutePath.indexOf("/ixvivel");
        Toast toast = ToastHelper.makeToast(this.context, owner.fragment.getString(R.string.qrcode_saved_at,
                at >= 0 ? absolutePath.substring(at) : absolutePath), true);
        toast.setGravity(48, 0, 0);
        toast.show();
    }
}
