/*
 * Shows the target view while the compound button is checked and sets it to GONE otherwise, so a
 * hidden target also gives up its layout space.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final View target;

    public VisibilityToggleListener(View target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
