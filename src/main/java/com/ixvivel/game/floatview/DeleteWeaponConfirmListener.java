/*
 * Deletes the confirmed weapon by its id through the detector client, then calls refreshWeapons,
 * which reloads the config and toggles the empty view.
 */
package com.ixvivel.game.floatview;

import android.content.DialogInterface;

public final class DeleteWeaponConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteWeaponClickListener clickListener;

    public DeleteWeaponConfirmListener(DeleteWeaponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.selectView.detectorClient.deleteWeapon(clickListener.info.id);
        SelectWeaponView.refreshWeapons(clickListener.adapter.selectView);
    }
}
