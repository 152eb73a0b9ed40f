package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.PcConnection;

/**
 * Handles the PC's reply to EXPORT_INTENSITY. It closes the progress dialog, then reports failure,
 * warns about locked data, or hands the data to WeaponDetectorClient.
 */
public final class ExportResultCallback implements PcConnection.PcConnectionListener {

    public final ExportClickListener exportListener;

    public ExportResultCallback(ExportClickListener exportClickListener) {
        this.exportListener = exportClickListener;
    }

    @Override
    public void onIntensityData(String s, boolean locked) {
        // Nulled after dismissal so a later step builds a fresh progress dialog.
        if (this.exportListener.configEditor.progressDialog != null) {
            this.exportListener.configEditor.progressDialog.dismiss();
            this.exportListener.configEditor.progressDialog = null;
        }
        // Null or empty data from the PC means the export failed.
        if (TextUtils.isEmpty(s)) {
            DeviceSettingsFragment deviceSettingsFragment = this.exportListener.configEditor.fragment;
            Toast toast = MessageHelper.ToastFactory.createToast(this.exportListener.hostContext, this.exportListener.upload ? deviceSettingsFragment.getString(R.string.intensity_upload_failed, this.exportListener.nameInput.getText().toString()) : deviceSettingsFragment.getString(R.string.intensity_export_failed, this.exportListener.nameInput.getText().toString()), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
        else {
            // Locked data is not transferred. The warning is posted to the fragment's handler
            // instead.
            if (locked) {
                this.exportListener.configEditor.fragment.handler.post(new LockedWarningRunnable(this));
                return;
            }

            WeaponDetectorClient client = WeaponDetectorClient.tryCreate();
            // upload, extra and lockedCheck come from the export dialog, and the sixth argument is
            // always false. DetectorCallback keeps the client for its own reporting.
            boolean success = client.startTransfer("MOUSE_GAME_PACKAGE_NAME", s, this.exportListener.upload, this.exportListener.extra, this.exportListener.lockedCheck.isChecked(), false, new DetectorCallback(this, client));
            if (!success) {
                DeviceSettingsFragment deviceSettingsFragment = this.exportListener.configEditor.fragment;
                Toast toast = MessageHelper.ToastFactory.createToast(this.exportListener.hostContext, this.exportListener.upload ? deviceSettingsFragment.getString(R.string.intensity_upload_failed, this.exportListener.nameInput.getText().toString()) : deviceSettingsFragment.getString(R.string.intensity_export_failed, this.exportListener.nameInput.getText().toString()), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
            else {
                // Only an upload shows a second progress dialog. A plain export ends here once the
                // transfer has started.
                if (this.exportListener.upload) {
                    if (this.exportListener.configEditor.progressDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.exportListener.hostContext);
                        this.exportListener.configEditor.progressDialog = builder.create();
                    }
                    LayoutInflater inflater = LayoutInflater.from(this.exportListener.hostContext);
                    View progressView = inflater.inflate(R.layout.custom_progress_dialog_view_white, null);
                    this.exportListener.configEditor.progressDialog.setView(progressView, 0, 0, 0, 0);
                    this.exportListener.configEditor.progressDialog.setCanceledOnTouchOutside(false);
                    this.exportListener.configEditor.progressDialog.show();
                }
            }
        }
    }

    /**
     * An export never triggers an import, so there is nothing to do here.
     */
    @Override
    public void onIntensityImportDone() {
    }
}
