package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.miracletek.game.R;

import app.settings.InputDialogListener;
import app.settings.ShowKeyboardRunnable;

/**
 * Saves the PC program's sensitivity, key mapping and key types under a config name. A click asks
 * for the name; the typed name goes to ConfigEditor.save, which stores the three arrays through
 * ConfigClickListener (mode 0).
 */
public final class SensitivityConfigListener implements View.OnClickListener {
    public final DeviceSettingsFragment.ConfigEditor editor;
    public final int[] sensitivity;
    public final int[] keys;
    public final int[] keyTypes;

    public SensitivityConfigListener(DeviceSettingsFragment.ConfigEditor editor, int[] sensitivity, int[] keys, int[] keyTypes) {
        this.editor = editor;
        this.sensitivity = sensitivity;
        this.keys = keys;
        this.keyTypes = keyTypes;
    }

    @Override
    public void onClick(View v) {
        DeviceSettingsFragment fragment = editor.fragment;
        View dialogView = LayoutInflater.from(fragment.activity).inflate(R.layout.text_input_layout, null);
        EditText input = dialogView.findViewById(R.id.input);
        new AlertDialog.Builder(fragment.activity)
                .setTitle(R.string.config_create)
                .setView(dialogView)
                .setPositiveButton(R.string.save, new InputDialogListener(editor, input, 2))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        fragment.handler.postDelayed(new ShowKeyboardRunnable(editor, DeviceInfo.getInstance(), input, 1), 200L);
    }
}
