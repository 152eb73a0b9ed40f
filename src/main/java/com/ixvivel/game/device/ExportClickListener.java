/*
 * Handles the confirm button of the export dialog: it checks the name, checks the PC connection,
 * shows a progress dialog and sends an EXPORT_INTENSITY JSON command built from the dialog's
 * fields. A missing name gets its own toast, while a lost connection or a send error gets a top
 * toast worded for upload or export depending on the upload flag. The reply comes back through an
 * ExportResultCallback installed as the connection's listener before sending. The progress dialog
 * stored on the shared config editor stays up after this method returns.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

public final class ExportClickListener implements DialogInterface.OnClickListener {

    public final DeviceSettingsFragment.ConfigEditor configEditor;
    public final EditText nameInput;
    public final Context hostContext;
    public final EditText authorInput;
    public final EditText descInput;
    public final CheckBox boundAddressCheck;
    public final EditText boundAddressInput;
    public final boolean upload;
    public final boolean extra;
    public final CheckBox lockedCheck;

    public ExportClickListener(DeviceSettingsFragment.ConfigEditor configEditor, EditText nameInput, Activity context, EditText authorInput, EditText descInput, CheckBox boundAddressCheck, EditText boundAddressInput, boolean upload, boolean extra, CheckBox lockedCheck) {
        this.configEditor = configEditor;
        this.nameInput = nameInput;
        this.hostContext = context;
        this.authorInput = authorInput;
        this.descInput = descInput;
        this.boundAddressCheck = boundAddressCheck;
        this.boundAddressInput = boundAddressInput;
        this.upload = upload;
        this.extra = extra;
        this.lockedCheck = lockedCheck;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name stops the export before any network work; TextUtils.isEmpty also treats
        // null text as empty.
        if (TextUtils.isEmpty(this.nameInput.getText())) {
            Context hostContext = this.hostContext;
            DeviceSettingsFragment.ConfigEditor configEditor = this.configEditor;
            DeviceSettingsFragment deviceSettingsFragment = configEditor.fragment;
            Toast toast = ToastHelper.makeToast(hostContext, deviceSettingsFragment.getString(R.string.intensity_export_please_input_name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        DeviceSettingsFragment deviceSettingsFragment = this.configEditor.fragment;
        PcConnection pcConnection = deviceSettingsFragment.connection;
        // When disconnected only the failure toast appears: no progress dialog is shown and no
        // listener is installed.
        if (!pcConnection.connected) {
            Context hostContext = this.hostContext;
            Toast toast = ToastHelper.makeToast(hostContext, this.upload ? deviceSettingsFragment.getString(R.string.intensity_upload_failed, this.nameInput.getText().toString()) : deviceSettingsFragment.getString(R.string.intensity_export_failed, this.nameInput.getText().toString()), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
        else {
            // Reuses the editor's progress dialog if one exists, so imports and exports share one
            // instance; its content view is reset every time.
            if (this.configEditor.progressDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
                this.configEditor.progressDialog = builder.create();
            }
            LayoutInflater inflater = LayoutInflater.from(hostContext);
            View progressView = inflater.inflate(R.layout.custom_progress_dialog_view_white, null);
            this.configEditor.progressDialog.setView(progressView, 0, 0, 0, 0);
            // Touching outside cannot close it, so it stays up while the command is in flight.
            this.configEditor.progressDialog.setCanceledOnTouchOutside(false);
            this.configEditor.progressDialog.show();


            String name = this.nameInput.getText().toString();
            String author = this.authorInput.getText().toString();
            String desc = this.descInput.getText().toString();
            String boundAddress = "";

            // The bound address is sent only when its checkbox is ticked; otherwise the field
            // carries an empty string.
            if (this.boundAddressCheck.isChecked()) {
                boundAddress = this.boundAddressInput.getText().toString();
            }

            boolean locked = false;
            locked = this.boundAddressCheck.isChecked();

            // The listener is replaced before sending, so even a quick reply reaches this export's
            // callback rather than a previous one.
            pcConnection.listener = new DeviceSettingsFragment.ConfigEditor.ExportResultCallback(this);

            try {
                JSONObject object = new JSONObject();
                object.put("cmd", "EXPORT_INTENSITY");
                object.put("packageName", "MOUSE_GAME_PACKAGE_NAME");
                // The device is sent as brand and model joined by a slash, so brand B and model M
                // give "B/M".
                object.put("device", Build.BRAND + "/" + Build.MODEL);
                object.put("name", name);
                object.put("author", author);
                object.put("desc", desc);
                object.put("boundAddress", boundAddress);
                // Expiry is fixed at zero and all three content flags are true, so every export
                // asks for intensity, adjustment and figure data together.
                object.put("expiry", 0L);
                object.put("locked", locked);
                object.put("withIntensity", true);
                object.put("withAdjustment", true);
                object.put("withFigure", true);
                pcConnection.sendString(object.toString());
            }
            catch (Exception e) {
                // A JSON or send error closes and clears the progress dialog, then reports failure
                // with the same upload-or-export message as the disconnected case.
                this.configEditor.progressDialog.dismiss();
                this.configEditor.progressDialog = null;
                Toast toast = ToastHelper.makeToast(hostContext, this.upload ? deviceSettingsFragment.getString(R.string.intensity_upload_failed, name) : deviceSettingsFragment.getString(R.string.intensity_export_failed, name), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        }
    }
}
