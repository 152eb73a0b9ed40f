/*
 * Handles the result of exporting or uploading a config from a ConfigExportView. It first
 * dismisses and clears the export view's progress dialog, then shows a success or failure toast
 * based on uploadMode. After a successful upload with sharing on, it also offers a choice of share
 * type and records the shared config with AccountManager.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import app.floatview.OverlayManager;
import app.floatview.ShareDialogClickListener2;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceState;

public final class ExportUploadCallback implements GameConfig.ConfigListener {

    /**
     * Despite its name, this is the export view, which supplies the form fields, flags and context
     * that are read below.
     */
    public final ConfigExportView adapter;
    /**
     * Passed to AppHelper.getAppLabel, so it is used as an app identifier; it is different from
     * the configName parameter of onResult.
     */
    public final String configName;
    public final GameConfig gameConfig;

    public ExportUploadCallback(ConfigExportView adapter, String configName, GameConfig gameConfig) {
        this.adapter = adapter;
        this.configName = configName;
        this.gameConfig = gameConfig;
    }

    @Override
    public final void onResult(final String configName, boolean succeed) {
        // Nulling the field after dismiss means a second result cannot dismiss the same dialog
        // again.
        if (adapter.progressDialog != null) {
            adapter.progressDialog.dismiss();
            adapter.progressDialog = null;
        }

        final boolean uploadMode = adapter.uploadMode;
        final EditText nameEdit = adapter.nameEdit;
        final Context context = adapter.context;

        if (succeed) {
            if (uploadMode) {
                if (adapter.share) {
                    // The order of the two labels gives the item indexes that
                    // ShareDialogClickListener2 receives.
                    String[] types = new String[]{
                            context.getString(R.string.share_type_text),
                            context.getString(R.string.share_type_qrcode)};
                    // The choice cannot be canceled by tapping outside, so it closes only through
                    // an item or the Cancel button.
                    Dialog shareDialog = new AlertDialog.Builder(adapter.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.select_share_type)
                            .setItems(types, new ShareDialogClickListener2(this, configName))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .create();
                    Window window = shareDialog.getWindow();
                    if (window != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                    }
                    // The spinner shown below goes when the choice closes (a pick or Cancel).
                    shareDialog.setOnDismissListener(dialog -> OverlayManager.miniInfoView().dismissProgress());
                    shareDialog.show();
                    OverlayManager.miniInfoView().showProgress();
                    // Records the shared config with the field as the app key and label source,
                    // the form's name, author, description and address, the result's configName,
                    // the current time in seconds, and the one-time and locked checkboxes as 1 or
                    // 0.
                    AccountManager.getInstance().addSharedConfig(new AccountManager.ConfigItem(
                            this.configName,
                            AppHelper.getAppLabel(context, this.configName),
                            DeviceState.getInstance().getConfigId(),
                            "c",
                            nameEdit.getText().toString(),
                            "",
                            adapter.authorEdit.getText().toString(),
                            adapter.descEdit.getText().toString(),
                            1,
                            configName,
                            System.currentTimeMillis() / 1000,
                            adapter.oneTimeChecked ? 1 : 0,
                            0,
                            adapter.lockedChecked ? 1 : 0,
                            adapter.addressEdit.getText().toString(),
                            true));
                }
                // The uploaded toast is shown after every successful upload, whether or not
                // sharing was chosen.
                OverlayManager.miniInfoView()
                        .showToast(context, context.getString(R.string.config_uploaded, nameEdit.getText().toString()), true);
            } else {
                OverlayManager.miniInfoView()
                        .showToast(context, context.getString(R.string.config_exported, nameEdit.getText().toString()), true);
            }
            // Runs after every success, upload or export, and stores 0 for the current app name in
            // configsByHash.
            gameConfig.configsByHash.put(GameConfig.getInstance().currentName, 0L);
        } else {
            if (uploadMode) {
                OverlayManager.miniInfoView()
                        .showToast(context, context.getString(R.string.config_upload_failed, nameEdit.getText().toString()), true);
            } else {
                OverlayManager.miniInfoView()
                        .showToast(context, context.getString(R.string.config_export_failed, nameEdit.getText().toString()), true);
            }
        }
    }
}
