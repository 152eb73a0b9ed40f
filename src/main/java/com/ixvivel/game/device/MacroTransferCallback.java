/*
 * Receives the result of a mouse macro upload or export. It first dismisses and clears the
 * activity's progress dialog, then shows a top-aligned success or error toast that names the macro
 * from nameEdit. A successful upload with recordUpload set also opens a text-or-QR share choice
 * handled by ShareTypeClickListener and records the shared config with AccountManager. A
 * successful export resets the stored download-check time for MOUSE_GAME_PACKAGE_NAME.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

public final class MacroTransferCallback implements GameConfig.ConfigCallback {
    public final MouseMacroActivity activity;
    /**
     * upload picks between the upload and export messages. recordUpload matters only on a
     * successful upload.
     */
    public final boolean upload;
    public final boolean recordUpload;
    public final Context context;
    /**
     * The three text fields are read when the result arrives, so their contents at that moment go
     * into the toasts, the share text and the recorded config.
     */
    public final EditText nameEdit;
    public final EditText detailEdit;
    public final EditText noteEdit;

    public MacroTransferCallback(MouseMacroActivity activity, boolean upload, boolean recordUpload, Context context, EditText nameEdit, EditText detailEdit, EditText noteEdit) {
        this.activity = activity;
        this.upload = upload;
        this.recordUpload = recordUpload;
        this.context = context;
        this.nameEdit = nameEdit;
        this.detailEdit = detailEdit;
        this.noteEdit = noteEdit;
    }

    @Override
    public final void onResult(String macroId, boolean success) {
        // Null-checked and then cleared, so a later result does not try to dismiss a dialog that
        // is already gone.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        Toast toast;
        if (upload) {
            if (success) {
                if (recordUpload) {
                    final String[] items = {activity.getString(R.string.share_type_text), activity.getString(R.string.share_type_qrcode)};
                    new AlertDialog.Builder(context).setTitle(R.string.select_share_type)
                            .setItems(items, new ShareTypeClickListener(this, macroId))
                            .setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();

                    // Runs right after the share dialog is shown, so the record is added whether
                    // or not a share type is picked. It stores the returned macroId and the
                    // current time in seconds.
                    AccountManager.getInstance().addSharedConfig(new AccountManager.ConfigItem("MOUSE_GAME_PACKAGE_NAME", "", "", "m", nameEdit.getText().toString(), "", detailEdit.getText().toString(), noteEdit.getText().toString(), 1, macroId, System.currentTimeMillis() / 1000, 0, 0, 0, "", true));
                }
                toast = ToastHelper.makeSuccessToast(context, activity.getString(R.string.property_setting_macro_uploaded, nameEdit.getText().toString()), true);
            } else {
                toast = ToastHelper.makeErrorToast(context, activity.getString(R.string.property_setting_macro_upload_failed, nameEdit.getText().toString()), true);
            }
        } else {
            if (success) {
                toast = ToastHelper.makeSuccessToast(context, activity.getString(R.string.property_setting_macro_exported, nameEdit.getText().toString()), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                // Only a successful export resets this time to 0. That is why this branch shows
                // its own toast and returns before the shared show at the end.
                GameConfig.getInstance().lastDownloadCheckTimes.put("MOUSE_GAME_PACKAGE_NAME", 0L);
                return;
            } else {
                toast = ToastHelper.makeErrorToast(context, activity.getString(R.string.property_setting_macro_export_failed, nameEdit.getText().toString()), true);
            }
        }
        // Every branch that reaches here has assigned toast, so it is never null at this point.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
