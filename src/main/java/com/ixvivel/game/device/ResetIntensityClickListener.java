package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

/**
 * Sends RESET_INTENSITY over the fragment's PC connection when its dialog button is pressed. The
 * button index is ignored, so any button wired to it sends the command.
 */
public final class ResetIntensityClickListener implements DialogInterface.OnClickListener {

    public final DeviceSettingsFragment.ConfigEditor configEditor;

    public ResetIntensityClickListener(DeviceSettingsFragment.ConfigEditor configEditor) {
        this.configEditor = configEditor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceSettingsFragment deviceSettingsFragment = this.configEditor.fragment;
        PcConnection pc = deviceSettingsFragment.pcConnection;
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "RESET_INTENSITY");
            // Any exception from building or sending is caught and ignored, so nothing is shown to
            // the user.
            pc.sendCommand(object.toString());
        }
        catch (Exception e) {
        }
    }
}
