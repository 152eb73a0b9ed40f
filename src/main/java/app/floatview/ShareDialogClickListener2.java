/*
 * Handles the pick in a share menu for an exported config: choice 0 shows a share text, any other
 * choice shows a QR code of the share link. The text combines the export view's name, author and
 * description fields, the current game's app label and a link built by ApiUrls.buildShareLink from
 * shareUrl. Each dialog is dark-themed, closes only through its buttons, has its window type set
 * by DebugUtils.setOverlayWindowType, and offers copy or save plus a system share chooser. File
 * and share failures are reported as a toast carrying the exception text.
 */
package app.floatview;

import android.app.AlertDialog;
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

import androidx.activity.result.DebugUtils;
import androidx.core.content.FileProvider;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.ConfigExportView;
import com.ixvivel.game.floatview.ExportUploadCallback;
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

public final class ShareDialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Its adapter supplies the context and the name, author and description fields read for the
     * share text.
     */
    public final ExportUploadCallback host;
    /**
     * Token passed with "c" to buildShareLink; both branches share the same resulting link.
     */
    public final String shareUrl;

    public ShareDialogClickListener2(ExportUploadCallback host, String shareUrl) {
        this.host = host;
        this.shareUrl = shareUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String str = shareUrl;
        if (0 == which) { // 手动复制
            // App label of the package currently named in GameConfig fills the fourth placeholder
            // of config_share_data.
            final String dev = AppHelper.getAppLabel(host.adapter.context, GameConfig.getInstance().currentName);
            final ConfigExportView adapter = this.host.adapter;
            final String shareText = adapter.context.getString(R.string.config_share_data,
                    adapter.nameEdit.getText().toString(),
                    adapter.authorEdit.getText().toString(),
                    adapter.descEdit.getText().toString(),
                    dev,
                    com.ixvivel.game.util.ApiUrls.buildShareLink("c", str));

            // Because of setCancelable(false), back or an outside tap does not close it; the
            // neutral button, with a null listener, only closes it.
            AlertDialog dialog1 = new AlertDialog.Builder(adapter.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.config_share)
                    .setMessage(shareText)
                    .setNegativeButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            // If the clipboard service is missing the copy is skipped, but the
                            // copied toast still shows.
                            ClipboardManager clipboard = (ClipboardManager)host.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (null != clipboard) {
                                ClipData clip = ClipData.newPlainText(null, shareText);
                                clipboard.setPrimaryClip(clip);
                            }
                            OverlayManager.miniInfoView()
                                    .showToast(ShareDialogClickListener2.this.host.adapter.context, ShareDialogClickListener2.this.host.adapter.context.getString(R.string.about_copied), true);
                            dlg.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.config_share_s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            Intent sendIntent = Intent.createChooser(intent, host.adapter.context.getString(R.string.app_name));
                            // NEW_TASK lets the chooser start even when the adapter's context is
                            // not an Activity.
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            host.adapter.context.startActivity(sendIntent);
                            dlg.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            Window window = dialog1.getWindow();
            if (window != null) {
                // Window type is changed before show so it is in place when the dialog first
                // appears.
                DebugUtils.setOverlayWindowType(window);
            }
            dialog1.show();
        } else { // 分享二维码
            Bitmap bitmap = null;
            // Any failure leaves bitmap null; the dialog still opens, and a later save or share
            // then fails inside its try and is reported as a toast.
            try {
                bitmap = QrCodeGenerator.generate(com.ixvivel.game.util.ApiUrls.buildShareLink("c", str), 400, 400);
            } catch (Exception t) {
            }
            final Bitmap qrImage = bitmap;

            AlertDialog dialog2 = new AlertDialog.Builder(host.adapter.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.config_share)
                    .setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            // Directory from getSharedFile("c", null) is created, with any missing
                            // parents, before a file in it is opened.
                            final File dir = AppStorage.getInstance().getSharedFile("c", null);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // Timestamped name, formatted with Locale.US so the digits stay ASCII,
                            // gives each save its own file.
                            final File qrcode = AppStorage.getInstance().getSharedFile("c",
                                        "c" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".png");
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(qrcode);
                                // A false return from compress becomes an IOException so it takes
                                // the same toast-and-return path as a write error and skips the
                                // saved-at toast.
                                if (!qrImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                    throw new IOException();
                                }
                                fos.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                                OverlayManager.miniInfoView().showToast(host.adapter.context, String.valueOf(e), false);
                                dlg.dismiss();
                                return;
                            } finally {
                                // Closes the stream on both paths, including the early return from
                                // the catch.
                                if (null != fos) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            final String absolutePath = qrcode.getAbsolutePath();
                            // The toast shows the path from its first "/appvendor" segment onward.
                            final int i = absolutePath.indexOf("/appvendor");
                            final String substring = absolutePath.substring(i);
                            OverlayManager.miniInfoView().showToast(host.adapter.context, host.adapter.context.getString(R.string.qrcode_saved_at, substring), false);
                            dlg.dismiss();
                        }
                    }).setPositiveButton(R.string.config_share_s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            File qrcode;
                            final File dir = AppStorage.getInstance().getSharedFile("c", null);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // Share always writes the fixed name qrcode.png, replacing the
                            // previous file; unlike Save, a false result from compress is not
                            // checked.
                            qrcode = AppStorage.getInstance().getSharedFile("c", "qrcode.png");
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(qrcode);
                                qrImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();

                                Context context1 = host.adapter.context;
                                // The file is handed over as a FileProvider content URI under the
                                // authority from AppHelper, not as a file path.
                                final Uri uri = FileProvider.getUriForFile(context1, AppHelper.getFileProviderAuthority(context1), qrcode);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent = Intent.createChooser(shareIntent, host.adapter.context.getString(R.string.app_name));
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                host.adapter.context.startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                OverlayManager.miniInfoView().showToast(host.adapter.context, String.valueOf(e), false);
                            } finally {
                                if (null != fos) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The dialog closes whether or not the share started.
                            dlg.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();

            Window window = dialog2.getWindow();
            // The QR preview layout is attached only when the window exists, with zero spacing
            // around it.
            if (null != window) {
                DebugUtils.setOverlayWindowType(window);

                final ExportUploadCallback host = this.host;
                View view = LayoutInflater.from(host.adapter.context).inflate(R.layout.share_qrcode, null);
                dialog2.setView(view, 0, 0, 0, 0);
                ImageView imagePreview = view.findViewById(R.id.qrcode);
                imagePreview.setImageBitmap(bitmap);
            }

            dialog2.show();
        }
        // Runs right after the dialog is shown, not after the user picks a button.
        OverlayManager.miniInfoView().refresh();
    }
}
