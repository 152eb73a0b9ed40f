/*
 * Handles two mouse settings buttons, chosen by mode. Mode 0 starts key capture from a connected
 * PC and shows a waiting dialog, or asks the user to connect first. Any other mode puts the
 * activity into input mode.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.PcConnection;

public final class KeyMappingClickListener implements View.OnClickListener {
    public final int mode;
    public final MouseSettingsActivity activity;

    public KeyMappingClickListener(MouseSettingsActivity mouseSettingsActivity, int mode) {
        this.mode = mode;
        this.activity = mouseSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog alertDialog;
        switch (mode) {
            case 0:
                MouseSettingsActivity mouseSettingsActivity = this.activity;
                PcConnection connection = PcConnection.getInstance();
                if (!connection.connected) {
                    // Without a PC link, only an OK alert is shown and key logging is not started.
                    alertDialog = new AlertDialog.Builder(mouseSettingsActivity).setTitle(R.string.mouse_connect_pc_first).setPositiveButton(android.R.string.ok, null).create();
                } else {
                    // Key logging is switched on before the waiting dialog appears. The dialog's
                    // dismiss listener is given the same connection.
                    connection.setLogKey(true, false, false, false);
                    // The dialog is kept in the activity's progressDialog field. Since it is not
                    // cancelable, back presses and outside taps leave it open; it closes through
                    // its cancel button or a dismiss call.
                    mouseSettingsActivity.progressDialog = new AlertDialog.Builder(mouseSettingsActivity).setTitle(R.string.mouse_key_mapping_input_by_keyboard_waiting).setNegativeButton(android.R.string.cancel, null).setCancelable(false).setOnDismissListener(new SettingsDismissListener(connection)).create();
                    View progressView = LayoutInflater.from(mouseSettingsActivity).inflate(R.layout.progressbar, null);
                    if (mouseSettingsActivity.progressDialog.getWindow() != null) {
                        mouseSettingsActivity.progressDialog.setView(progressView, 50, 25, 50, 0);
                    }
                    alertDialog = mouseSettingsActivity.progressDialog;
                }
                alertDialog.show();
                return;
            default:
                // Passes (true, false). ItemSelectDialogListener later turns input mode back off
                // with (false, false).
                this.activity.setInputMode(true, false);
                return;
        }
    }
}
