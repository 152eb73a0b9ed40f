package com.ixvivel.game.device;

import android.widget.CompoundButton;

import ui.BoolSettingsStore;
import com.ixvivel.game.util.GameSettings;

/**
 * Writes the switch state to "mouse_resolution_toast" at once on every toggle, with no separate
 * save step.
 */
public final class MouseSettingsActivity$13
        implements CompoundButton.OnCheckedChangeListener
{
    public final GameSettings settings;

    public MouseSettingsActivity$13(GameSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        BoolSettingsStore.putBooleanPref(this.settings.preferences, "mouse_resolution_toast", isChecked);
    }
}
