package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.miracletek.game.R;
import com.ixvivel.game.util.PcConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the import confirmation dialog for one intensity. It does nothing when intensity is null
 * or the PC is not connected.
 */
public final class IntensityImportClickListener implements View.OnClickListener {

    public final DeviceSettingsFragment.ConfigEditor.ImportHolder holder;
    public final WeaponDetectorClient.Intensity intensity;

    public IntensityImportClickListener(DeviceSettingsFragment.ConfigEditor.ImportHolder holder, WeaponDetectorClient.Intensity intensity) {
        this.holder = holder;
        this.intensity = intensity;
    }

    @Override
    public void onClick(View v) {
        if (this.intensity != null) {
            DeviceSettingsFragment deviceSettingsFragment = this.holder.configEditor.fragment;
            PcConnection pcConnection = deviceSettingsFragment.connection;
            if (pcConnection.connected) {
                LayoutInflater inflater = LayoutInflater.from(deviceSettingsFragment.context);
                View dialogContent = inflater.inflate(R.layout.mouse_dialog_intensity_select_weapon, null);
                Spinner spinner = dialogContent.findViewById(R.id.weapons_spinner);
                List<String> weapons = new ArrayList<>();
                // The first entry is "all" with the weapon count. ImportApplyClickListener relies
                // on this offset of one.
                weapons.add(this.holder.configEditor.fragment.context.getString(R.string.export_weapon_all, this.intensity.data.length));
                for (WeaponDetectorClient.Intensity.Data data : this.intensity.data) {
                    // Unnamed weapons are listed as their id in parentheses, such as "(7)". Adding
                    // at size() appends to the end.
                    weapons.add(weapons.size(), TextUtils.isEmpty(data.name) ? app.ui.ViewUtils.appendIntAndString(new StringBuilder("("), data.id, ")") : data.name);
                }
                spinner.setAdapter(new ArrayAdapter<>(this.holder.configEditor.fragment.context, R.layout.settings_spinner_item, R.id.text, weapons));
                AlertDialog importConfirmAlertDialog = new AlertDialog.Builder(this.holder.configEditor.fragment.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.import_config_confirm)
                        .setPositiveButton(R.string.apply, new ImportApplyClickListener(this, spinner))
                        .setNegativeButton(android.R.string.cancel, null).create();
                // Adds 70 px of spacing on the left and right of the content.
                importConfirmAlertDialog.setView(dialogContent, 70, 0, 70, 0);
                Window window = importConfirmAlertDialog.getWindow();
                if (window != null) {
                    // Clearing the dim flag keeps the screen behind the dialog undimmed.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                // Button colours are set on show, once the buttons exist.
                importConfirmAlertDialog.setOnShowListener(new ButtonColorListener(this, importConfirmAlertDialog));
                importConfirmAlertDialog.show();
            }
        }
    }
}
