/*
 * Handles the confirm button of the multi-config export form. It checks that a name has been typed
 * and at least one config is selected, joins the selected items into one comma-separated type/key
 * list, and then asks how to share it. Both share types reuse that list: text builds a message
 * from the three form inputs and an "x" share link, while QR encodes the same link as an 800 by
 * 800 bitmap. The list is read from the activity's adapter at click time and captured in builder0,
 * so selection changes made after this click don't reach the open dialogs.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;

import java.util.ArrayList;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import app.settings.CopyToClipboardListener;
import app.settings.SaveQrImageClick;
import app.settings.ShareQrImageClick;
import app.settings.ShareTextClick;
import app.ui.ToastHelper;

public final class ShareTypeListener implements DialogInterface.OnClickListener {

    public final MySharedActivity activity;
    public final EditText nameInput;
    /**
     * Set from the activity0 argument and used as the Context for the validation toasts and the
     * share-type dialog.
     */
    public final Context context;
    public final EditText valueInput;
    public final EditText extraInput;

    public ShareTypeListener(
            MySharedActivity activity, EditText nameInput, final MySharedActivity activity0,
            EditText valueInput, EditText extraInput) {

        this.activity = activity;
        this.nameInput = nameInput;
        this.context = activity0;
        this.valueInput = valueInput;
        this.extraInput = extraInput;
    }

    @Override
    public void onClick(DialogInterface param, int index) {

        // Both checks run before anything is built; failing either one shows a toast and opens no
        // dialog.
        if (TextUtils.isEmpty(this.nameInput.getText())) {
            ToastHelper.makeToast(
                    this.context,
                    this.activity.getString(R.string.intensity_export_please_input_name),
                    true
            ).show();
            return;
        }
        // Checked on the adapter's own count, while the list below is built separately from
        // checkedStates.
        if (this.activity.adapter.getSelectedCount() == 0) {
            ToastHelper.makeToast(
                    this.context,
                    this.activity.getString(R.string.select_config_none),
                    true
            ).show();
            return;
        }
        // format: name/md5,name/md5
        final StringBuilder builder0 = new StringBuilder();
        final ArrayList<AccountManager.ConfigItem> list = new ArrayList<>();
        // collect the checked items, only while selection mode is on
        if (this.activity.selectionMode) {
            // Walks items by index and keeps those whose checkedStates entry is true; an index
            // with no entry counts as false.
            for (int i = 0; i < this.activity.adapter.items.size(); i++) {
                if (this.activity.adapter.checkedStates.get(i, false)) {
                    list.add(this.activity.adapter.items.get(i));
                }
            }
        }
        for (final AccountManager.ConfigItem item : list) {
            // A comma goes before every item except the first, so two items give "a/1,b/2".
            if (builder0.length() > 0) {
                builder0.append(",");
            }
            // MainActivity reads each entry of an "x" link as type/key.
            builder0.append(item.type);
            builder0.append("/");
            builder0.append(item.key);
        }
        // The order of these labels fixes the indexes: 0 is text and 1 is QR.
        final String[] types = {
                this.activity.getString(R.string.share_type_text),
                this.activity.getString(R.string.share_type_qrcode)
        };
        final AlertDialog shareTypeDialog = new AlertDialog.Builder(
                this.context
        ).setTitle(
                R.string.select_share_type
        ).setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface param, int index) {
                // Any index other than 0 takes the QR branch.
                if (index == 0x00000000) {
                    // Format arguments are the name, value and extra inputs, followed by the link
                    // built from the joined list.
                    final String message = activity.getString(
                            R.string.xconfig_share_data,
                            nameInput.getText().toString(),
                            valueInput.getText().toString(),
                            extraInput.getText().toString(),
                            ApiUrls.buildShareLink("x", builder0.toString())
                    );
                    final AlertDialog shareTextDialog = new AlertDialog.Builder(
                            activity
                    ).setTitle(
                            R.string.config_share
                    ).setMessage(
                            message
                    ).setNegativeButton(
                            android.R.string.copy, new CopyToClipboardListener(
                                    activity, message, activity
                            )
                    ).setPositiveButton(
                            R.string.config_share_s,
                            new ShareTextClick(activity, message)
                    ).setNeutralButton(
                            R.string.cancel, null
                    ).setCancelable(false).create();
                    shareTextDialog.show();
                } else {
                    Bitmap bitmap = null;
                    // If encoding fails a toast is shown and no dialog opens.
                    try {
                        // Encodes the same link as the text branch, at 800 by 800 pixels.
                        bitmap = new BarcodeEncoder().encodeBitmap(
                                ApiUrls.buildShareLink("x", builder0.toString()),
                                BarcodeFormat.QR_CODE, 800, 800
                        );
                    } catch (Exception e) {
                        ToastHelper.makeToast(context, String.valueOf(e), true).show();
                        return;
                    }
                    final AlertDialog shareQrDialog = new AlertDialog.Builder(activity).setTitle(
                            R.string.config_share
                    ).setNegativeButton(R.string.save, new SaveQrImageClick(
                            activity, bitmap, activity
                    )).setPositiveButton(R.string.config_share_s, new ShareQrImageClick(
                            activity, bitmap, activity
                    )).setNeutralButton(
                            R.string.cancel, null
                    ).setCancelable(false).create();
                    // The QR image view is attached only when the dialog has a window.
                    if (shareQrDialog.getWindow() != null) {
                        final View view = LayoutInflater.from(activity).inflate(R.layout.share_qrcode, null);
                        shareQrDialog.setView(view, 0, 0, 0, 0);
                        ((ImageView) view.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
                    }
                    shareQrDialog.show();
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
        shareTypeDialog.show();
    }
}
