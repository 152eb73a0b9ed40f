package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import app.ui.ToastHelper;

/**
 * Result of a config upload started by the share button: on success it offers the share code as
 * text or as a QR code (ShareQrDialogListener), else it reports the failure.
 */
public final class ShareDialogOwner implements GameConfig.ConfigListener {
    public final MouseSettingsActivity.ShareClickListener outer;

    public ShareDialogOwner(MouseSettingsActivity.ShareClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(String key, boolean success) {
        MouseSettingsActivity activity = outer.activity;
        if (!success) {
            Toast toast = ToastHelper.makeErrorToast(activity, activity.getString(R.string.config_upload_failed, outer.nameInput.getText().toString()), true);
            toast.show();
            return;
        }
        String[] items = {activity.getString(R.string.share_type_text), activity.getString(R.string.share_type_qrcode)};
        new AlertDialog.Builder(activity).setTitle(R.string.select_share_type)
                .setItems(items, new ShareQrDialogListener(this, key))
                .setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
    }
}
