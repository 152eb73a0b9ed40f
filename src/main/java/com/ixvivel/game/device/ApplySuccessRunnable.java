/*
 * Finishes an intensity import on the UI side: it closes the shared progress dialog, warns when
 * the imported intensity is locked, and shows a success toast at the top of the screen.
 * ImportResultCallback posts it to the fragment's handler once the connection reports the import
 * done.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;

public final class ApplySuccessRunnable implements Runnable {

    public final ImportResultCallback callback;

    public ApplySuccessRunnable(ImportResultCallback importResultCallback) {
        this.callback = importResultCallback;
    }

    @Override
    public void run() {
        ImportApplyClickListener applyListener = this.callback.applyListener;
        // The progress dialog lives on the shared config editor and is nulled after dismissal, so
        // the next export or import creates a fresh one; the null check covers a dialog that is
        // already closed.
        if (applyListener.clickListener.holder.configEditor.progressDialog != null) {
            applyListener.clickListener.holder.configEditor.progressDialog.dismiss();
            applyListener.clickListener.holder.configEditor.progressDialog = null;
        }
        if(applyListener.clickListener.intensity.locked == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(applyListener.clickListener.holder.configEditor.fragment.context);
            AlertDialog warningAlertDialog = builder.setTitle(R.string.warning)
                    .setMessage(R.string.intensity_locked_warning)
                    .setPositiveButton(android.R.string.ok, null).create();
            warningAlertDialog.show();
        }
        DeviceSettingsFragment fragment = applyListener.clickListener.holder.configEditor.fragment;
        Toast toast = ToastHelper.makeToast(fragment.context, fragment.getString(R.string.apply_success), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
