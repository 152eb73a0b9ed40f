/*
 * Handles the share-type choice made in ExportResultCallback's dialog, reading the export view's
 * fields at click time. The text option builds a message from the name, author, description, app
 * label and share link, then offers to copy it or send it through the system chooser. The other
 * option renders the share link as a 400x400 QR code, then offers to save it as a timestamped PNG
 * or send it as an image. Each follow-up dialog uses the dark theme and an overlay window type.
 * The overlay manager is refreshed once the dialog is shown.
 */
package app.floatview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;

import qrcode.QrCodeGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    public final ExportResultCallback exportCallback;
    public final String shareCode;

    public ShareDialogClickListener(ExportResultCallback exportCallback, String shareCode) {
        this.exportCallback = exportCallback;
        this.shareCode = shareCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = shareCode;
        ExportResultCallback data = exportCallback;
        // which is the index into the share-type items: 0 is text, and any other value takes the
        // QR code path.
        if (which == 0) {
            // The app label is looked up from the config name that is current at click time.
            String appId = GameConfig.getInstance().currentName;
            String app = AppHelper.getAppLabel(data.dialogHolder.context, appId);
            // Format arguments go in this order: name, author, description, app label, share link.
            String shareText = data.dialogHolder.context.getString(
                    R.string.intensity_share_data,
                    data.dialogHolder.nameEdit.getText().toString(),
                    data.dialogHolder.authorEdit.getText().toString(),
                    data.dialogHolder.descEdit.getText().toString(),
                    app,
                    com.ixvivel.game.util.ApiUrls.buildShareLink("i", code)
            );
            Dialog dialog2 = new AlertDialog.Builder(data.dialogHolder.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.intensity_share)
                    .setMessage(shareText)
                    .setNegativeButton(android.R.string.copy, (dialog15, which15) -> {
                        // If the clipboard service is unavailable, nothing is copied, but the
                        // toast and dismiss still run.
                        ClipboardManager cm = (ClipboardManager) data.dialogHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            ClipData clipData = ClipData.newPlainText(null, shareText);
                            cm.setPrimaryClip(clipData);
                        }
                        OverlayManager.miniInfoView().showToast(data.dialogHolder.context,
                                data.dialogHolder.context.getString(R.string.about_copied),
                                true);
                        dialog15.dismiss();
                    })
                    .setPositiveButton(R.string.intensity_share_s, (dialog14, which14) -> {
                        // The text is shared as text/plain, and the chooser is titled with the app
                        // name.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        Intent shareIntent = Intent.createChooser(intent, data.dialogHolder.context.getString(R.string.app_name));
                        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
                        // context that is not an activity.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        data.dialogHolder.context.startActivity(shareIntent);
                        dialog14.dismiss();
                    })
                    .setNeutralButton(R.string.cancel, new NoOpDismissListener())
                    .setCancelable(false)
                    .create();
            Window win = dialog2.getWindow();
            if (win != null) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(win);
            }
            dialog2.show();
        } else {
            Bitmap bitmap;
            // If QR generation fails, the bitmap is left null and the dialog still opens.
            try {
                String url = com.ixvivel.game.util.ApiUrls.buildShareLink("i", code);
                bitmap = QrCodeGenerator.generate(url, 400, 400);
            } catch (Exception e) {
                bitmap = null;
            }

            // The copy is effectively final, which the button lambdas need; bitmap itself is
            // assigned in both try and catch, so it cannot be captured.
            Bitmap bmp = bitmap;
            AlertDialog dialog1 = new AlertDialog.Builder(data.dialogHolder.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.config_share)
                    .setNegativeButton(R.string.save, (dialog12, which12) -> {
                        // With a null name, getSharedFile gives the folder, which is created if
                        // missing before a file is written into it.
                        File dir = AppStorage.getInstance().getSharedFile("i", null);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Files are named like i_yyyy_MM_dd_HH_mm_ss.png, so saves in different
                        // seconds never overwrite each other; Locale.US keeps the digits ASCII.
                        String time = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
                        File shareFile = AppStorage.getInstance().getSharedFile("i", "i" + time + ".png");

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(shareFile);
                            // compress reports failure by returning false, and turning that into
                            // an IOException sends it through the same catch as write errors.
                            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                throw new IOException();
                            }
                            out.flush();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            dialog12.dismiss();
                            // Returning here skips the saved-at toast, while finally still closes
                            // the stream.
                            return;
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e32) {
                                    e32.printStackTrace();
                                }
                            }
                        }

                        String path = shareFile.getAbsolutePath();
                        // The path in the toast is cut to begin at a fixed directory segment,
                        // dropping the storage root in front of it.
                        path = path.substring(path.indexOf("/acmesoft"));
                        OverlayManager.miniInfoView().showToast(data.dialogHolder.context,
                                data.dialogHolder.context.getString(R.string.qrcode_saved_at, path),
                                false);
                        dialog12.dismiss();
                    })
                    .setPositiveButton(R.string.config_share_s, (dialog13, which13) -> {
                        File dir = AppStorage.getInstance().getSharedFile("i", null);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Sending reuses the fixed name qrcode.png, so each send overwrites the
                        // previous image.
                        File shareFile = AppStorage.getInstance().getSharedFile("i", "qrcode.png");

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(shareFile);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();

                            // FileProvider turns the file into a content URI the receiving app can
                            // open; the authority must match a provider declared in the manifest.
                            Uri uri = FileProvider.getUriForFile(data.dialogHolder.context, AppHelper.getFileProviderAuthority(data.dialogHolder.context), shareFile);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            Intent shareIntent = Intent.createChooser(intent, data.dialogHolder.context.getString(R.string.app_name));
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            data.dialogHolder.context.startActivity(shareIntent);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e32) {
                                    e32.printStackTrace();
                                }
                            }
                        }
                        // The dialog is dismissed whether or not the send succeeded.
                        dialog13.dismiss();
                    })
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            // The QR layout is attached only when the window exists; its ImageView gets the
            // generated bitmap, which is null if generation failed.
            Window win = dialog1.getWindow();
            if (win != null) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(win);
                View view = LayoutInflater.from(data.dialogHolder.context).inflate(R.layout.share_qrcode, null);
                dialog1.setView(view, 0, 0, 0, 0);
                ImageView qrcodeView = view.findViewById(R.id.qrcode);
                qrcodeView.setImageBitmap(bitmap);
            }
            dialog1.show();
        }
        // Runs as soon as either dialog is shown, not after the user presses one of its buttons.
        OverlayManager.miniInfoView().refresh();
    }
}
