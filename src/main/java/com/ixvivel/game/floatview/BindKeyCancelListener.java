/*
 * Hides the key-binding panel of the SelectWeaponView reached through the bind listener's adapter.
 * Keys picked so far are neither saved nor cleared.
 */
package com.ixvivel.game.floatview;

import android.view.View;

public final class BindKeyCancelListener implements View.OnClickListener {
    public final BindKeyClickListener bindListener;

    public BindKeyCancelListener(BindKeyClickListener bindListener) {
        this.bindListener = bindListener;
    }

    @Override
    public void onClick(View view) {
        bindListener.adapter.selectView.keyGridLayout.setVisibility(View.GONE);
    }
}
