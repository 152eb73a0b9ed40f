package com.ixvivel.game.device;

import app.floatview.SeekBarRow;

/**
 * Slider listener that only formats the value.
 */
public final class MouseSettingsActivity$25
        implements SeekBarRow.ValueListener
{
    public final int multiplier;

    public MouseSettingsActivity$25(int multiplier)
    {
        this.multiplier = multiplier;
    }

    @Override
    public final String formatValue(int progress)
    {
        return String.valueOf(progress * this.multiplier);
    }

    @Override
    public final void onValueChanged(int progress, int previous)
    {
    }
}
