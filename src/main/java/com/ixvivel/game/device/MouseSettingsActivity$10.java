package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Shows the view while the switch is checked; unchecked uses GONE, so the hidden view also frees
 * its layout space.
 */
public final class MouseSettingsActivity$10 implements CompoundButton.OnCheckedChangeListener {

    public final View view;

    public MouseSettingsActivity$10(View view)
    {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int val = (isChecked ? 0 : 8);
        this.view.setVisibility(val);
    }
}
