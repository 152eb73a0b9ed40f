/*
 * After confirmation, calls deleteWeapon with -1 in place of a weapon id, then reloads the list
 * through refreshWeapons so the empty view updates as well.
 */
package com.ixvivel.game.floatview;

import android.content.DialogInterface;

public final class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteAllClickListener clickListener;

    public DeleteAllConfirmListener(DeleteAllClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.selectView.detectorClient.deleteWeapon(-1);
        SelectWeaponView.refreshWeapons(clickListener.selectView);
    }
}
