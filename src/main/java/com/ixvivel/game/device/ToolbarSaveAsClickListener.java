/*
 * Handles two toolbar actions, chosen by mode. Mode 0 behaves like the back button, and any other
 * mode opens a Save as dialog with a name field. The save button is a DialogClickDispatcher in
 * mode 3 that holds the field. Cancel is a ConfigNameDialogListener in mode 1, which only hides
 * the keyboard.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.miracletek.game.R;

import app.settings.DialogClickDispatcher;

public final class ToolbarSaveAsClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final int mode;

    public ToolbarSaveAsClickListener(MouseSettingsActivity mouseSettingsActivity, int mode) {
        this.mode = mode;
        this.activity = mouseSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.activity.onBackPressed();
                return;
            default:
                MouseSettingsActivity mouseSettingsActivity = this.activity;
                View contentView = LayoutInflater.from(mouseSettingsActivity).inflate(R.layout.edittext, null);
                EditText editText = (EditText) contentView.findViewById(R.id.editText);
                // Because the dialog is not cancelable, it closes through one of its two buttons
                // rather than a back press or outside tap.
                AlertDialog dialog = new AlertDialog.Builder(mouseSettingsActivity).setTitle(R.string.save_as).setPositiveButton(R.string.save, new DialogClickDispatcher(mouseSettingsActivity, 3, editText)).setNegativeButton(android.R.string.cancel, new ConfigNameDialogListener(mouseSettingsActivity, editText, 1)).setCancelable(false).create();
                if (dialog.getWindow() != null) {
                    // Adds 50 px of spacing left and right and 25 px on top around the field.
                    dialog.setView(contentView, 50, 25, 50, 0);
                }
                Pair<Integer, String> pair = mouseSettingsActivity.selectedMacro;
                // With a macro selected, its name is prefilled and fully selected, so typing
                // replaces it; otherwise the field starts empty.
                if (pair != null) {
                    editText.setText(pair.second);
                    editText.setSelection(0, mouseSettingsActivity.selectedMacro.second.length());
                }
                editText.setTextColor(mouseSettingsActivity.getResources().getColor(R.color.colorTextPrimary));
                dialog.show();
                DeviceInfo deviceInfo = DeviceInfo.getInstance();
                // The runnable is posted rather than called directly, so it runs after the current
                // UI work, once the shown dialog holds the field. Mode 0 makes it treat the
                // activity as its target.
                contentView.post(new ShowKeyboardRunnable(mouseSettingsActivity, deviceInfo, editText, 0));
                return;
        }
    }
}
