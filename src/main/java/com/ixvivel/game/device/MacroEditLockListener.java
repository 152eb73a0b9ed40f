/*
 * Checks lock flags before calling setMacroLocked(false, false) on the activity. A config locked
 * in the store, or any locked entry in keyItems, brings up a warning dialog instead, and the
 * config check takes precedence.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.miracletek.game.R;

import java.util.Iterator;

import app.floatview.DbManager;

public final class MacroEditLockListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final DbManager configDb;
    public final Context context;

    public MacroEditLockListener(MouseSettingsActivity mouseSettingsActivity, DbManager dbManager, Context context) {
        this.activity = mouseSettingsActivity;
        this.configDb = dbManager;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        MouseSettingsActivity mouseSettingsActivity = this.activity;
        // A locked config or any locked macro blocks the change
        boolean configLocked = this.configDb.locked(mouseSettingsActivity.selectedMacro.first.intValue()) == 1;
        boolean macroLocked = false;
        // The keyItems scan is skipped when the config is already locked, since that warning wins
        // anyway. The loop stops at the first entry whose locked value is 1.
        if (!configLocked) {
            Iterator<MouseConfig> iterator = mouseSettingsActivity.keyItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                } else if (iterator.next().locked == 1) {
                    macroLocked = true;
                    break;
                }
            }
        }
        // If both the config and a macro are locked, only the config warning is shown.
        if (configLocked) {
            new AlertDialog.Builder(this.context).setTitle(R.string.warning).setMessage(R.string.config_locked_warning).setPositiveButton(android.R.string.ok, null).create().show();
        } else if (macroLocked) {
            new AlertDialog.Builder(this.context).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning).setPositiveButton(android.R.string.ok, null).create().show();
        } else {
            mouseSettingsActivity.setMacroLocked(false, false);
        }
    }
}
