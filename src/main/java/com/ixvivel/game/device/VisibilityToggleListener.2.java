package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Shows the bound view while checked. GONE is used instead of INVISIBLE so the view also gives up
 * its layout space.
 */
public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final View view;

    public VisibilityToggleListener(View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
