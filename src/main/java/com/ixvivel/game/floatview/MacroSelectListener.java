/*
 * Stores the picked macro's data on a weapon. which indexes the macros array passed in by
 * MacroClickListener; the weapon is found by id in the live config, and the change is saved before
 * the list is redrawn.
 */
package com.ixvivel.game.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class MacroSelectListener implements DialogInterface.OnClickListener {
    public final MacroClickListener macroListener;
    public final GameConfig.Macro[] macros;

    public MacroSelectListener(MacroClickListener macroListener, GameConfig.Macro[] macros) {
        this.macroListener = macroListener;
        this.macros = macros;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeaponDetectorClient detectorClient = macroListener.adapter.selectView.detectorClient;
        int id = macroListener.info.id;
        // For example, tapping the third item gives which = 2 and stores macros[2].data.
        String data = macros[which].data;
        WeaponConfig weaponConfig = detectorClient.weaponConfig;
        if (weaponConfig != null) {
            WeaponConfig.WeaponInfo weaponInfo = weaponConfig.getWeaponInfo(id);
            // If the config or the weapon id is not found, nothing changes, but the list is still
            // redrawn.
            if (weaponInfo != null) {
                weaponInfo.macroData = data;
                detectorClient.saveConfig();
            }
        }
        macroListener.adapter.notifyDataSetChanged();
    }
}
