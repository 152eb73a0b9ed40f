/*
 * Receives the outcome of a macro upload or export started from a MacroExportView, closes its
 * progress dialog and reports the result by toast. In upload mode with sharing on, a successful
 * result also opens a chooser between text and QR-code sharing, which MacroShareListener handles
 * with the returned id. It also records the macro in AccountManager's shared configs.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppHelper;

import app.floatview.OverlayManager;

public final class MacroShareResultListener implements GameConfig.ConfigListener {
    public final MacroExportView host;
    public final String macroName;

    public MacroShareResultListener(MacroExportView host2, String str) {
        this.host = host2;
        this.macroName = str;
    }

    @Override
    public final void onResult(String id, boolean created) {
        MacroExportView host2 = this.host;
        // Set to null after dismissal so that a later result finds no dialog to dismiss again.
        if (host2.progressDialog != null) {
            host2.progressDialog.dismiss();
            host2.progressDialog = null;
        }
        // The name shown in every toast is read from the edit field when the result arrives.
        String name = this.host.nameEdit.getText().toString();
        String str = "";
        // created decides success in both modes, while id is used only for sharing.
        if (this.host.uploadMode) {
            if (created) {
                if (this.host.shareMode) {
                    String[] list = {this.host.context.getString(R.string.share_type_text), this.host.context.getString(R.string.share_type_qrcode)};
                    AlertDialog dialog = new AlertDialog.Builder(this.host.getContext(), 4).setTitle(R.string.select_share_type).setItems(list, new MacroShareListener(this, id)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                    }
                    dialog.show();
                    OverlayManager.getInstance().refresh();
                    AccountManager instance = AccountManager.getInstance();
                    Context context = this.host.context;
                    String str2 = this.macroName;
                    String appLabel = AppHelper.getAppLabel(context, str2);
                    String obj = this.host.nameEdit.getText().toString();
                    String obj2 = this.host.authorEdit.getText().toString();
                    String obj3 = this.host.descEdit.getText().toString();
                    // Stored in whole seconds, so 12,345 ms since the epoch becomes 12.
                    long currentTimeMillis = System.currentTimeMillis() / 1000;
                    // The empty str fills several text fields of the record, and the macro name is
                    // passed both as its first field and to getAppLabel.
                    instance.addSharedConfig(new AccountManager.ConfigItem(str2, appLabel, str, "m", obj, str, obj2, obj3, 1, id, currentTimeMillis, 0, 0, 0, str, true));
                }
                OverlayManager.getInstance().showToast(this.host.context, this.host.context.getString(R.string.property_setting_macro_uploaded, new Object[]{name}), true);
                return;
            }
            OverlayManager.getInstance().showToast(this.host.context, this.host.context.getString(R.string.property_setting_macro_upload_failed, new Object[]{name}), true);
        } else if (created) {
            OverlayManager.getInstance().showToast(this.host.context, this.host.context.getString(R.string.property_setting_macro_exported, new Object[]{name}), true);
            GameConfig.getInstance().lastDownloadCheckTimes.put(GameConfig.getInstance().currentName, 0L);
        } else {
            OverlayManager.getInstance().showToast(this.host.context, this.host.context.getString(R.string.property_setting_macro_export_failed, new Object[]{name}), true);
        }
    }
}
