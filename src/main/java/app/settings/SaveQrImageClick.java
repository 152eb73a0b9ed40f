/*
 * Writes the bitmap as a PNG with a timestamped name into a shared storage directory and tells the
 * user where it went. The directory is created when missing, the PNG is written, and the stream is
 * closed in finally. A toast with the tail of the absolute path follows only a successful write.
 * Any failure is printed to the log and the method returns without a toast.
 */
package app.settings;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.miracletek.game.R;
import com.ixvivel.game.about.MySharedActivity;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SaveQrImageClick implements DialogInterface.OnClickListener {

    public final MySharedActivity activity;
    public final Bitmap bitmap;
    public final Context context;

    public SaveQrImageClick(final MySharedActivity activity, final Bitmap bitmap, final MySharedActivity context) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MySharedActivity activity = this.activity;
        // The null-name lookup is used as the directory itself and is created with its parents
        // when absent.
        final File sharedQrCodeDir = AppStorage.getInstance().getSharedFile("x", null);
        if (!sharedQrCodeDir.exists())
            sharedQrCodeDir.mkdirs();

        // The pattern yields underscore-separated year, month, day, hour, minute and second, so
        // two saves within the same second get one name and the later write replaces the earlier
        // file; Locale.US keeps the digits ASCII.
        final String dateStr = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        final File sharedQrCodeFile = AppStorage.getInstance().getSharedFile("x",
                'x' + dateStr + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(sharedQrCodeFile);
            // A false return from compress is turned into an IOException, so it takes the catch
            // path, returns early and skips the toast.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("PNG compression failed");
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // The path must contain "/ixvivel": indexOf gives -1 otherwise and substring throws. The
        // toast shows only the part from there on.
        final String fullPath = sharedQrCodeFile.getAbsolutePath();
        ToastHelper.makeToast(context,
                activity.getString(R.string.qrcode_saved_at,
                        fullPath.substring(fullPath.indexOf("/ixvivel"))),
                true)
                .show();
    }
}
