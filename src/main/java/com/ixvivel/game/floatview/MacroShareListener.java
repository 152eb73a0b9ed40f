package com.ixvivel.game.floatview;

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

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.FileOutputStream;

import app.floatview.OverlayManager;

/**
 * Handles the share-method choice after a macro upload (the macro twin of
 * ShareDialogClickListener2). Item 0 shows the share text with copy and send buttons; any other
 * item shows a QR code of the share link.
 */
public final class MacroShareListener implements DialogInterface.OnClickListener {
    public final MacroShareResultListener host;
    public final String shareCode;

    public MacroShareListener(MacroShareResultListener host, String shareCode) {
        this.host = host;
        this.shareCode = shareCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MacroExportView view = host.host;
        final Context context = view.context;
        if (which == 0) {
            final String shareText = context.getString(R.string.macro_share_data,
                    view.nameEdit.getText().toString(),
                    view.authorEdit.getText().toString(),
                    view.descEdit.getText().toString(),
                    AppHelper.getAppLabel(context, GameConfig.getInstance().currentName),
                    com.ixvivel.game.util.ApiUrls.buildShareLink("m", shareCode));
            AlertDialog textDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.property_setting_macro_share)
                    .setMessage(shareText)
                    .setNegativeButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, shareText));
                            }
                            OverlayManager.miniInfoView().showToast(context, context.getString(R.string.about_copied), true);
                            dlg.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.config_share_s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(chooser);
                            dlg.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            Window window = textDialog.getWindow();
            if (window != null) {
                DebugUtils.setOverlayWindowType(window);
            }
            textDialog.show();
        } else {
            Bitmap bitmap = null;
            try {
                bitmap = new BarcodeEncoder().encodeBitmap(com.ixvivel.game.util.ApiUrls.buildShareLink("m", shareCode), BarcodeFormat.QR_CODE, 400, 400);
            } catch (Exception e) {
                OverlayManager.miniInfoView().showToast(context, e.toString(), true);
                return;
            }
            final Bitmap qrImage = bitmap;
            AlertDialog qrDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.property_setting_macro_share)
                    .setPositiveButton(R.string.config_share_s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int wh) {
                            File dir = AppStorage.getInstance().getSharedFile("m", null);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File qrcode = AppStorage.getInstance().getSharedFile("m", "qrcode.png");
                            try (FileOutputStream fos = new FileOutputStream(qrcode)) {
                                qrImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                Uri uri = FileProvider.getUriForFile(context, AppHelper.getFileProviderAuthority(context), qrcode);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.app_name));
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(chooser);
                            } catch (Exception e) {
                                e.printStackTrace();
                                OverlayManager.miniInfoView().showToast(context, e.toString(), true);
                            }
                            dlg.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            Window window = qrDialog.getWindow();
            if (window != null) {
                DebugUtils.setOverlayWindowType(window);
                View preview = LayoutInflater.from(context).inflate(R.layout.share_qrcode, null);
                qrDialog.setView(preview, 0, 0, 0, 0);
                ((ImageView) preview.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
            }
            qrDialog.show();
        }
        OverlayManager.miniInfoView().refresh();
    }
}
