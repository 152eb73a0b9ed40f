package com.ixvivel.game.device;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.GridLayoutManager;

import app.floatview.SeekBarRow;

/**
 * Switches between one shared value (low 16 bits) and separate X/Y values (low/high halves).
 */
public final class MouseSettingsActivity$39
        implements CompoundButton.OnCheckedChangeListener
{
    public final int divisor;
    public final DeviceInfo deviceInfo;
    public final MouseSettingsActivity activity;

    public MouseSettingsActivity$39(int divisor, DeviceInfo deviceInfo, MouseSettingsActivity activity)
    {
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        this.divisor = divisor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean lock) {
        if (lock) {
            // Copy the low 16 bits into the high 16 bits (separate X and Y values)
            MouseSettingsActivity act = this.activity;
            // Example: 0x000003E8 (1000) becomes 0x03E803E8, so X and Y both start at 1000.
            act.packedValue = act.packedValue << 16 & -65536 | act.packedValue & '\uFFFF';
            this.deviceInfo.writeGridFrame(this.activity.deviceId, this.activity.packedValue, 0, 0, null);

            // Expects resolutionItems to have at least as many entries as packedFactors.
            for(int i = 0; i < this.activity.packedFactors.length; ++i) {
                this.activity.packedFactors[i] = this.activity.packedFactors[i] << 16 & -65536 | this.activity.packedFactors[i] & '\uFFFF';
                ((MouseSettingsActivity.ResolutionItem)this.activity.resolutionItems.get(i)).label = (this.activity.packedFactors[i] & '\uFFFF') + "-" + (this.activity.packedFactors[i] >> 16 & '\uFFFF');
                ((MouseSettingsActivity.ResolutionItem)this.activity.resolutionItems.get(i)).value = this.activity.packedFactors[i];
            }

            // Three columns for the longer "X-Y" labels, e.g. "1000-1000".
            this.activity.recyclerView.setLayoutManager(new GridLayoutManager(3));
            this.activity.recyclerView.getAdapter().notifyDataSetChanged();
            // The single value is written first, then the whole factor table with a zero value.
            DeviceInfo.getInstance().writeGridFrame(this.activity.deviceId, 0, 0, 0, this.activity.packedFactors);
        } else {
            MouseSettingsActivity act = this.activity;
            // Drops the Y half and keeps only the low 16 bits.
            act.packedValue &= '\uFFFF';
            this.deviceInfo.writeGridFrame(this.activity.deviceId, this.activity.packedValue, 0, 0, null);

            for(int i = 0; i < this.activity.packedFactors.length; ++i) {
                this.activity.packedFactors[i] &= '\uFFFF';
                ((MouseSettingsActivity.ResolutionItem)this.activity.resolutionItems.get(i)).label = String.valueOf(this.activity.packedFactors[i]);
                ((MouseSettingsActivity.ResolutionItem)this.activity.resolutionItems.get(i)).value = this.activity.packedFactors[i];
            }

            this.activity.recyclerView.setLayoutManager(new GridLayoutManager(4));
            this.activity.recyclerView.getAdapter().notifyDataSetChanged();
            DeviceInfo.getInstance().writeGridFrame(this.activity.deviceId, 0, 0, 0, this.activity.packedFactors);
        }

        SeekBarRow sliderY = this.activity.sliderY;
        // Hides the Y slider when the high half is zero, which is always the case after unlocking.
        int visibility = (~0xffff & this.activity.packedValue) == 0 ? 8 : 0;
        sliderY.root.setVisibility(visibility);
        // The mask after the shift keeps the sign bit out, e.g. 1000 / divisor 100 = progress 10.
        this.activity.sliderY.setProgressValue((this.activity.packedValue >> 16 & '\uFFFF') / this.divisor);
        if (lock) {
            this.activity.sliderX.setLabel("X:");
            this.activity.sliderY.setLabel("Y:");
        } else {
            this.activity.sliderX.setLabel("");
            this.activity.sliderY.setLabel("");
        }
    }
}
