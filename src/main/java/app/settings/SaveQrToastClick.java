/*
 * Saves the bitmap as a timestamped PNG in a shared storage directory and reports the saved
 * location in a toast pinned to the top of the screen. The directory is created if it does not
 * exist, and the stream is closed in finally on every path. A failed compress and a thrown
 * exception both end the method early with no toast.
 */
package app.settings;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.about.MyPrivateActivity;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SaveQrToastClick implements DialogInterface.OnClickListener {

    public final MyPrivateActivity activity;
    public final Bitmap bitmap;
    public final Context context;

    public SaveQrToastClick(final MyPrivateActivity activity, final Bitmap bitmap, final MyPrivateActivity context) {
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

        // Timestamps have one-second resolution, in the form _year_month_day_hour_minute_second,
        // so two saves in the same second share a file name and the second overwrites the first.
        final String dateStr = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        final File sharedQrCodeFile = AppStorage.getInstance().getSharedFile("c",
                'c' + dateStr + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(sharedQrCodeFile);
            // On a false result the method returns at once; the finally block still closes the
            // stream, and no toast is shown.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                return;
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
        // The path must contain "/ixvivel", else indexOf returns -1 and substring throws. Only
        // the part from there on is shown.
        final String fullPath = sharedQrCodeFile.getAbsolutePath();
        final Toast toast = ToastHelper.makeToast(context,
                activity.getString(R.string.qrcode_saved_at,
                        fullPath.substring(fullPath.indexOf("/ixvivel"))),
                true);
        // Anchors the toast at the top of the screen with zero x and y offsets; the text and
        // duration set by ToastHelper stay as they were.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
