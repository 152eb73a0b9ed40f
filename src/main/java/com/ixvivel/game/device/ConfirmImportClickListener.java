/*
 * Click handler for one row of the config list: it keeps the adapter and the row position it was
 * created for and, on click, asks for confirmation before anything is imported.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

public final class ConfirmImportClickListener implements View.OnClickListener {
    public final DeviceSettingsFragment.ConfigListAdapter adapter;
    public final int position;

    public ConfirmImportClickListener(DeviceSettingsFragment.ConfigListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog dialog;
        // Only the positive button does any work; it hands this listener to
        // ApplyConfigClickListener so the same adapter and position are read there, while cancel
        // just dismisses.
        dialog = new AlertDialog.Builder(adapter.fragment.context)
                .setTitle(R.string.import_config_confirm)
                .setPositiveButton(R.string.property_setting_macro_import_s, new ApplyConfigClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
