/*
 * Closes the weapon list overlay. When OverlayManager holds a SelectWeaponView, it removes that
 * view and clears the reference; otherwise the click does nothing.
 */
package com.ixvivel.game.floatview;

import android.view.View;

import app.floatview.OverlayManager;

public final class BackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        OverlayManager overlayManager = OverlayManager.getInstance();
        SelectWeaponView selectWeaponView = overlayManager.selectWeaponView;
        if (selectWeaponView != null) {
            overlayManager.removeView(selectWeaponView);
            overlayManager.selectWeaponView = null;
        }
    }
}
