package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

import app.floatview.DbManager;

/**
 * Only asks for confirmation. The delete itself happens in ConfigDeleteListener.
 */
public final class ConfigDeleteConfirmClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final DbManager configDb;
    public final String configName;
    public final String packageName;

    public ConfigDeleteConfirmClickListener(MouseSettingsActivity mouseSettingsActivity, DbManager dbManager, String packageName, String configName) {
        this.activity = mouseSettingsActivity;
        this.configDb = dbManager;
        this.packageName = packageName;
        this.configName = configName;
    }

    @Override
    public final void onClick(View view) {
        MouseSettingsActivity mouseSettingsActivity = this.activity;
        // The package and config names are passed through unchanged. They are used only if the
        // selected config was bound and a replacement must be bound under them. Cancel does
        // nothing.
        new AlertDialog.Builder(mouseSettingsActivity).setTitle(R.string.delete_config_confirm).setPositiveButton(R.string.delete_config, new ConfigDeleteListener(mouseSettingsActivity, this.configDb, this.packageName, this.configName)).setNegativeButton(android.R.string.cancel, null).create().show();
    }
}
