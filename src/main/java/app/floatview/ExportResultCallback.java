/*
 * Handles the end of an intensity export or upload started from IntensityExportView, reading all
 * of its input from that view's fields. It first closes the progress dialog, then shows a toast
 * whose wording depends on success and on whether the holder was uploading or exporting locally.
 * After a successful upload in share mode, it opens a dialog to pick text or QR sharing, which
 * ShareDialogClickListener handles, and records the shared config with AccountManager. Any success
 * also resets the client's stored refresh time for the current config name.
 */
package app.floatview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppHelper;

public final class ExportResultCallback implements WeaponDetectorClient.ResultCallback {
    public final IntensityExportView dialogHolder;
    public final String deviceKey;
    public final WeaponDetectorClient client;

    public ExportResultCallback(IntensityExportView holder, String deviceKey, WeaponDetectorClient client) {
        this.dialogHolder = holder;
        this.deviceKey = deviceKey;
        this.client = client;
    }

    @Override
    public void onResult(String shareCode, boolean ok) {
        // The progress dialog is cleared before any branch runs, and nulling the field stops a
        // later result from dismissing it a second time.
        if (dialogHolder.progressDialog != null) {
            dialogHolder.progressDialog.dismiss();
            dialogHolder.progressDialog = null;
        }

        // exportMode is read as the upload flag: true picks the upload messages and the share
        // path, false picks the local export messages.
        final boolean uploadMode = dialogHolder.exportMode;
        final EditText nameText = dialogHolder.nameEdit;
        Context context = dialogHolder.context;
        if (ok) {
            if (uploadMode) {
                if (dialogHolder.shareMode) {
                    String[] stypes = {context.getString(R.string.share_type_text), context.getString(R.string.share_type_qrcode)};
                    Dialog dialog = new AlertDialog.Builder(dialogHolder.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.select_share_type)
                            .setItems(stypes, new ShareDialogClickListener(this, shareCode))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .create();
                    // The window type is switched to an overlay type before show(), while the
                    // dialog's window can still be changed.
                    Window win = dialog.getWindow();
                    if (win != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(win);
                    }
                    dialog.show();

                    // The shared config is recorded as soon as the share dialog is shown,
                    // whichever share type the user later picks or cancels.
                    OverlayManager.miniInfoView().refresh();
                    AccountManager accountManager = AccountManager.getInstance();
                    String app = AppHelper.getAppLabel(context, deviceKey);
                    String name = nameText.getText().toString();
                    String author = dialogHolder.authorEdit.getText().toString();
                    String desc = dialogHolder.descEdit.getText().toString();
                    // Stored in whole seconds, so a clock reading of 1700000000123 ms is recorded
                    // as 1700000000.
                    long ts = System.currentTimeMillis()/1000;
                    // The one-time and lock flags are stored as ints, 1 for true and 0 for false.
                    int ot = dialogHolder.exportOnetime ? 1 : 0;
                    int pin = dialogHolder.locked ? 1 : 0;
                    String address = dialogHolder.addressEdit.getText().toString();
                    boolean collect = true;
                    // The "i" tag here is also used as the type in ShareDialogClickListener's
                    // share link and storage folder.
                    AccountManager.ConfigItem repo = new AccountManager.ConfigItem(
                            deviceKey, app, "", "i",
                            name, "", author, desc,
                            1, shareCode, ts, ot,
                            0, pin, address, collect
                            );
                    accountManager.addSharedConfig(repo);
                }
                OverlayManager.miniInfoView().showToast(context, context.getString(R.string.intensity_uploaded, nameText.getText().toString()), true);
            } else {
                OverlayManager.miniInfoView().showToast(context, context.getString(R.string.intensity_exported, nameText.getText().toString()), true);
            }
            String currentName = GameConfig.getInstance().currentName;
            // Writes 0 as the last refresh time for the current config name, replacing any stored
            // time.
            client.lastRefreshTimes.put(currentName, 0L);
        } else {
            if (uploadMode) {
                OverlayManager.miniInfoView().showToast(context, context.getString(R.string.intensity_upload_failed, nameText.getText().toString()), true);
            } else {
                OverlayManager.miniInfoView().showToast(context, context.getString(R.string.intensity_export_failed, nameText.getText().toString()), true);
            }
        }
    }
}
