/*
 * Acts on the config-name dialog's buttons. In mode 0 it saves the typed name, asks before
 * overwriting an existing name, or warns when the name is blank. Any other mode only puts input
 * away. Every path ends by clearing focus from the name field and hiding the soft keyboard.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

import app.floatview.DbManager;

public final class ConfigNameDialogListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final EditText nameInput;
    public final int mode;

    public ConfigNameDialogListener(MouseSettingsActivity activity, EditText nameInput, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                MouseSettingsActivity activity = this.activity;
                String entryName = Device.getInstance().getEntryName(activity.deviceIndex);
                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
                String configName = nameInput.getText().toString().trim();
                if (configName.isEmpty()) {
                    Toast toast = ToastHelper.makeWarningToast(activity, activity.getString(R.string.please_input_config_name), true);
                    toast.setGravity(48, 0, 0);
                    toast.show();
                } else if (DbManager.getInstance().configExists("MOUSE_GAME_PACKAGE_NAME", entryName, configName)) {
                    new AlertDialog.Builder(activity).setTitle(R.string.config_create).setMessage(R.string.config_exist_hint).setPositiveButton(R.string.save, new app.settings.DialogClickDispatcher(activity, 4, configName)).setNegativeButton(android.R.string.cancel, null).create().show();
                } else {
                    activity.saveConfig(configName);
                }
                // This runs after every branch, including the warning and overwrite ones, so the
                // keyboard is hidden whichever branch was taken.
                nameInput.clearFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                return;
            default:
                // ToolbarSaveAsClickListener attaches mode 1 to its cancel button, which lands
                // here. Nothing is saved; only the keyboard is put away.
                MouseSettingsActivity activity2 = this.activity;
                nameInput.clearFocus();
                InputMethodManager inputMethodManager2 = (InputMethodManager) activity2.getSystemService("input_method");
                inputMethodManager2.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                return;
        }
    }
}
