/*
 * Carries out a confirmed config deletion on the mouse settings screen. It deletes the config
 * picked in the activity's spinner from the store, shows a notice, and drops that config from the
 * activity's in-memory list. It then moves the activity's selected config and selected macro off
 * the deleted entry, refreshes both lists and broadcasts a config-changed intent. All of this
 * reads and writes the activity's fields directly.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.miracletek.game.R;

import app.floatview.DbManager;

public final class ConfigDeleteListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final DbManager configDb;
    public final String configName;
    public final String packageName;

    public ConfigDeleteListener(MouseSettingsActivity activity, DbManager dbManager, String packageName, String configName) {
        this.activity = activity;
        this.configDb = dbManager;
        this.packageName = packageName;
        this.configName = configName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MouseSettingsActivity mouseSettingsActivity = this.activity;
        // The spinner position indexes configPairs, whose entries hold a stored id and a display
        // name. The id goes to the store and the name goes into the notice.
        Pair<Integer, String> pair = mouseSettingsActivity.configPairs.get(mouseSettingsActivity.configSpinner.getSelectedItemPosition());
        this.configDb.removeConfig(((Integer) pair.first).intValue(), "MOUSE_GAME_PACKAGE_NAME");
        Toast toast = ToastHelper.makeToast(mouseSettingsActivity, mouseSettingsActivity.getString(R.string.config_deleted, new Object[]{pair.second}), true);
        toast.setGravity(48, 0, 0);
        toast.show();
        // The same position is removed here, before refreshConfigList rebuilds the list, so it
        // still points at the deleted entry. The removed pair is kept so its id can be compared
        // below.
        Pair<Integer, String> remove = mouseSettingsActivity.configPairs.remove(mouseSettingsActivity.configSpinner.getSelectedItemPosition());
        Pair<Integer, String> selectedConfig = mouseSettingsActivity.selectedConfig;
        // If the active config was the one deleted, the first remaining config is bound in its
        // place. For example, with [(3,A),(7,B)], 3 active and 3 deleted, the list becomes
        // [(7,B)], 7 is bound and the selection is reread from the store.
        if (selectedConfig != null && remove.first.equals(selectedConfig.first)) {
            if (mouseSettingsActivity.configPairs.size() > 0) {
                this.configDb.bindDevice(((Integer) mouseSettingsActivity.configPairs.get(0).first).intValue(), this.packageName, this.configName, "MOUSE_GAME_PACKAGE_NAME");
                mouseSettingsActivity.selectedConfig = this.configDb.resolveConfig(this.packageName, this.configName, "MOUSE_GAME_PACKAGE_NAME");
            } else {
                mouseSettingsActivity.selectedConfig = null;
            }
        }
        Pair<Integer, String> pair2 = mouseSettingsActivity.selectedMacro;
        // This check runs after the config fallback, so a macro that pointed at the deleted id
        // follows the new selectedConfig, or is cleared when no config is left.
        if (pair2 != null && remove.first.equals(pair2.first)) {
            if (mouseSettingsActivity.selectedConfig != null) {
                Pair<Integer, String> pair3 = mouseSettingsActivity.selectedConfig;
                mouseSettingsActivity.selectedMacro = new Pair<>(pair3.first, pair3.second);
            } else {
                mouseSettingsActivity.selectedMacro = null;
            }
        }
        mouseSettingsActivity.refreshConfigList();
        mouseSettingsActivity.refreshMacroList();
        // The store and both lists are already updated by the time other components hear of the
        // change.
        mouseSettingsActivity.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }
}
