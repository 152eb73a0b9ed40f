/*
 * Forwards a dialog button press to the config editor's confirm with both flags true; it differs
 * from ConfigEditorSaveListener only in the second flag.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ConfigEditorSaveAllListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsFragment.ConfigEditor editor;

    public ConfigEditorSaveAllListener(DeviceSettingsFragment.ConfigEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceSettingsFragment.ConfigEditor e;
        e = editor;
        e.confirm(true, true);
    }
}
