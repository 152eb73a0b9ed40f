/*
 * Forwards a dialog button press to the config editor's confirm with the first flag true and the
 * second false; the button index is ignored.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ConfigEditorSaveListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsFragment.ConfigEditor editor;

    public ConfigEditorSaveListener(DeviceSettingsFragment.ConfigEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceSettingsFragment.ConfigEditor e;
        e = editor;
        e.confirm(true, false);
    }
}
