/*
 * Removes the macro from a weapon: it finds the weapon by id in the detector client's live config,
 * sets macroData to null, saves, and redraws the list.
 */
package com.ixvivel.game.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class MacroDeleteListener implements DialogInterface.OnClickListener {
    public final MacroClickListener macroListener;

    public MacroDeleteListener(MacroClickListener macroListener) {
        this.macroListener = macroListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeaponDetectorClient detectorClient = macroListener.adapter.selectView.detectorClient;
        int id = macroListener.info.id;
        WeaponConfig weaponConfig = detectorClient.weaponConfig;
        if (weaponConfig != null) {
            // Looking the weapon up by id edits the stored config, not the row's copy. If the
            // config or the weapon is missing, nothing is saved, but the list is still redrawn.
            WeaponConfig.WeaponInfo weaponInfo = weaponConfig.getWeaponInfo(id);
            if (weaponInfo != null) {
                weaponInfo.macroData = null;
                detectorClient.saveConfig();
            }
        }
        macroListener.adapter.notifyDataSetChanged();
    }
}
