/*
 * Writes the bitmap to a fixed-name PNG in shared storage and opens the system share chooser with
 * a content URI for that file. The URI comes from FileProvider using the app's provider authority,
 * so receiving apps read the file through that provider instead of a raw path. Any exception along
 * the way is printed, and no chooser opens after it. The output stream is closed in finally.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareQrClick implements DialogInterface.OnClickListener {

    public final MyPrivateActivity activity;
    public final Bitmap bitmap;
    public final Context context;

    public ShareQrClick(final MyPrivateActivity activity, final Bitmap bitmap, final MyPrivateActivity context) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MyPrivateActivity activity = this.activity;
        final File sharedQrCodeDir = AppStorage.getInstance().getSharedFile("c", null);
        if (!sharedQrCodeDir.exists())
            sharedQrCodeDir.mkdirs();

        // The name is fixed, so each share overwrites the image left by the previous one in this
        // directory.
        final File sharedQrCodeFile = AppStorage.getInstance().getSharedFile("c", "qrcode.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(sharedQrCodeFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // then intent send can share with other apps
            final Uri photoURI = FileProvider.getUriForFile(context, AppHelper.getFileProviderAuthority(context), sharedQrCodeFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            Intent chooser = Intent.createChooser(shareIntent, activity.getString(R.string.app_name));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser is launched while the stream is still open, but the flush above has
            // already pushed the PNG bytes into the file.
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
