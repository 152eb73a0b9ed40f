/*
 * Reports the end of a config upload or local export, reading every form value through
 * parent.holder.exportListener, and must run on the main thread because it handles dialogs. It
 * first closes the progress dialog, then branches on the flag it was given. On success, an upload
 * shows a toast and, if the export listener's extra flag is on, offers sharing as text or QR code
 * and records the config in AccountManager. A local export only shows its toast, and both reset
 * the package's last refresh time to 0. On failure, an error toast names the config and says which
 * operation failed.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public final class ShareActionRunnable implements Runnable {
    @Override
    public void run() {
        // Checked and cleared so the dialog is dismissed once and the editor no longer holds it; a
        // run with no progress dialog open skips this step.
        if (parent.holder.exportListener.configEditor.progressDialog != null) {
            parent.holder.exportListener.configEditor.progressDialog.dismiss();
            parent.holder.exportListener.configEditor.progressDialog = null;
        }
        // This constructor flag means the operation succeeded; the else branch below is the
        // failure report.
        if (upload) {
            // The export listener's own upload flag tells an upload from a local export and picks
            // the messages.
            if (parent.holder.exportListener.upload) {
                // 显示分享方式选择
                if (parent.holder.exportListener.extra) {
                    // The click handler uses this order by index: 0 shares text and every other
                    // index builds a QR code.
                    final String[] items = new String[] {
                        parent.holder.exportListener.configEditor.fragment.getString(R.string.share_type_text),
                        parent.holder.exportListener.configEditor.fragment.getString(R.string.share_type_qrcode)
                    };
                    (new AlertDialog.Builder(parent.holder.exportListener.hostContext))
                        .setTitle(R.string.select_share_type)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                // Text sharing shows the filled template with copy, share and
                                // cancel buttons; the dialog cannot be cancelled by back or an
                                // outside touch, only by its buttons.
                                if (i == 0) {
                                    // Arguments fill the template in order: name, author,
                                    // description, an empty string and the share link built from
                                    // the type string i and the code, so they must match the
                                    // placeholders of that string resource.
                                    String template = parent.holder.exportListener.configEditor.fragment.getString(
                                        R.string.intensity_share_data,
                                        parent.holder.exportListener.nameInput.getText().toString(),
                                        parent.holder.exportListener.authorInput.getText().toString(),
                                        parent.holder.exportListener.descInput.getText().toString(),
                                        "", com.ixvivel.game.util.ApiUrls.buildShareLink("i", code)
                                    );
                                    (new AlertDialog.Builder(parent.holder.exportListener.configEditor.fragment.activity))
                                        .setTitle(R.string.intensity_share)
                                        .setMessage(template)
                                        .setNegativeButton(
                                            android.R.string.copy,
                                            new ClipboardCopyListener(
                                                parent.holder.exportListener.configEditor,
                                                parent.holder.exportListener.configEditor.fragment.activity,
                                                template
                                            )
                                        )
                                        .setPositiveButton(
                                            R.string.config_share_s,
                                            new ShareTextClickListener3(
                                                parent.holder.exportListener.configEditor,
                                                template
                                            )
                                        )
                                        .setNeutralButton(R.string.cancel, null)
                                        .setCancelable(false)
                                        .create()
                                        .show();
                                } else {
                                    // The QR image encodes the same link as the text, at 400 by
                                    // 400 pixels.
                                    Bitmap qrcode = null;
                                    try {
                                        // If generation throws, the error is shown and no dialog
                                        // opens.
                                        qrcode = new BarcodeEncoder().encodeBitmap(com.ixvivel.game.util.ApiUrls.buildShareLink("i", code), BarcodeFormat.QR_CODE, 400, 400);
                                    } catch (Exception e) {
                                        ToastHelper.makeToast(parent.holder.exportListener.configEditor.fragment.activity, String.valueOf(e), true).show();
                                        return;
                                    }
                                    // Save and share both receive the same bitmap and activity.
                                    AlertDialog alert = (new AlertDialog.Builder(parent.holder.exportListener.configEditor.fragment.activity))
                                        .setTitle(R.string.intensity_share)
                                        .setNegativeButton(
                                            R.string.save,
                                            new SaveQrCodeClickListener(
                                                parent.holder.exportListener.configEditor,
                                                qrcode,
                                                parent.holder.exportListener.configEditor.fragment.activity
                                            )
                                        )
                                        .setPositiveButton(
                                            R.string.config_share_s,
                                            new ShareQrCodeClickListener(
                                                parent.holder.exportListener.configEditor,
                                                qrcode,
                                                parent.holder.exportListener.configEditor.fragment.activity
                                            )
                                        )
                                        .setNeutralButton(R.string.cancel, null)
                                        .setCancelable(false)
                                        .create();
                                    // The QR layout is attached only when the dialog has a window,
                                    // with zero spacing around it; setView is still allowed
                                    // because the dialog has not been shown yet.
                                    if (null != alert.getWindow()) {
                                        View view = LayoutInflater.from(parent.holder.exportListener.configEditor.fragment.activity).inflate(R.layout.share_qrcode, null);
                                        alert.setView(view, 0, 0, 0, 0);
                                        ImageView image = (ImageView) view.findViewById(R.id.qrcode);
                                        image.setImageBitmap(qrcode);
                                    }
                                    alert.show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .create().show();

                    // The record is added right after the choice dialog opens, not after the user
                    // picks, so it is stored even when they cancel. Its time is in seconds, so
                    // 12345 milliseconds becomes 12. The lock and bound-address check boxes become
                    // 1 or 0, and the bound-address text is stored as typed even when its box is
                    // clear.
                    AccountManager.getInstance().addSharedConfig(new AccountManager.ConfigItem(
                        "MOUSE_GAME_PACKAGE_NAME",
                        "",
                        "",
                        "i",
                        parent.holder.exportListener.nameInput.getText().toString(),
                        "",
                        parent.holder.exportListener.authorInput.getText().toString(),
                        parent.holder.exportListener.descInput.getText().toString(),
                        1,
                        code,
                        System.currentTimeMillis() / 1000L,
                        parent.holder.exportListener.lockedCheck.isChecked() ? 1 : 0,
                        0,
                        parent.holder.exportListener.boundAddressCheck.isChecked() ? 1 : 0,
                        parent.holder.exportListener.boundAddressInput.getText().toString(),
                        true
                    ));
                }

                // Shown for every successful upload, with or without the share dialog.
                Toast toast = ToastHelper.makeToast(
                    parent.holder.exportListener.hostContext,
                    parent.holder.exportListener.configEditor.fragment.getString(
                        R.string.intensity_uploaded,
                        parent.holder.exportListener.nameInput.getText().toString()
                    ),
                    true
                );
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            } else {
                // 导出到本地
                Toast toast = ToastHelper.makeToast(
                    parent.holder.exportListener.hostContext,
                    parent.holder.exportListener.configEditor.fragment.getString(
                        R.string.intensity_exported,
                        parent.holder.exportListener.nameInput.getText().toString()
                    ),
                    true
                );
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
            // 重置变动
            parent.client.lastRefreshTimes.put("MOUSE_GAME_PACKAGE_NAME", 0L);
        } else {
            // 上传或导出失败
            String text;
            // The same mode flag as the success path picks the failure message; both embed the
            // config name from the form.
            if (parent.holder.exportListener.upload) {
                text = parent.holder.exportListener.configEditor.fragment.getString(
                    R.string.intensity_upload_failed,
                    parent.holder.exportListener.nameInput.getText().toString()
                );
            } else {
                text = parent.holder.exportListener.configEditor.fragment.getString(
                    R.string.intensity_export_failed,
                    parent.holder.exportListener.nameInput.getText().toString()
                );
            }
            // Error styling, placed at the top like the success toasts.
            Toast toast = ToastHelper.makeErrorToast(
                parent.holder.exportListener.hostContext,
                text,
                true
            );
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }

    /**
     * Source of every form value and dialog context through holder.exportListener, and of the
     * refresh-time map through client.
     */
    public final DetectorCallback parent;

    public final boolean upload;

    /**
     * Embedded in the share link and QR image and stored in the AccountManager record.
     */
    public final String code;

    public ShareActionRunnable(DetectorCallback p, boolean u, String c) {
        parent = p;
        upload = u;
        code = c;
    }
}
