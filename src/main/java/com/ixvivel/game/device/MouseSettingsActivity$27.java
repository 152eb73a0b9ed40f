package com.ixvivel.game.device;

import java.util.ArrayList;

import app.floatview.SeekBarRow;

/**
 * Applies the X slider to the low 16 bits of packedValue.
 */
public final class MouseSettingsActivity$27
        implements SeekBarRow.ValueListener
{
    public final int multiplier;
    public final DeviceInfo deviceInfo;
    public final MouseSettingsActivity activity;

    public MouseSettingsActivity$27(int multiplier, DeviceInfo deviceInfo, MouseSettingsActivity activity)
    {
        this.activity = activity;
        this.multiplier = multiplier;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final String formatValue(int progress) {
        return String.valueOf(progress * this.multiplier);
    }

    @Override
    public final void onValueChanged(int progress, int previous) {
        int v = this.activity.packedValue & '\uFFFF';
        if (v != progress * this.multiplier) {
            MouseSettingsActivity act = this.activity;
            // Replace the low 16 bits, keep the high 16 bits
            act.packedValue = act.packedValue & -65536 | progress * this.multiplier & '\uFFFF';

            for (MouseSettingsActivity.ResolutionItem resItem
                    : (ArrayList<MouseSettingsActivity.ResolutionItem>) this.activity.resolutionItems) {
                // Compares all 32 bits, so with a Y value in the high half only items with the
                // same pair are selected.
                resItem.selected = this.activity.packedValue == resItem.value;
            }

            this.activity.recyclerView.getAdapter().notifyDataSetChanged();
            this.deviceInfo.writeGridFrame(this.activity.deviceId, this.activity.packedValue, 0, 0, null);
        }
    }
}
