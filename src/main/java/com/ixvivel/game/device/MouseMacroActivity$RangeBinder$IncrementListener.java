package com.ixvivel.game.device;

import android.view.View;

import app.floatview.SeekBarRow;

public final class MouseMacroActivity$RangeBinder$IncrementListener implements View.OnClickListener {

    public final SeekBarRow row;

    public MouseMacroActivity$RangeBinder$IncrementListener(SeekBarRow row) {
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Shifts the range up by 500 only while the maximum stays within 65535, so max 65100 is
        // refused.
        if (this.row.max + 500 <= 65535) {
            this.row.setRange(this.row.min + 500, this.row.max + 500);
        }
    }
}
