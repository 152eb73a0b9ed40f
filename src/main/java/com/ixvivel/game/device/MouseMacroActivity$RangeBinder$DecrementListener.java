package com.ixvivel.game.device;

import android.view.View;

import app.floatview.SeekBarRow;

public final class MouseMacroActivity$RangeBinder$DecrementListener implements View.OnClickListener {

    public final SeekBarRow row;

    public MouseMacroActivity$RangeBinder$DecrementListener(SeekBarRow row) {
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Shifts the whole range down by 500 and keeps its width. The shift is refused if the
        // minimum would go below 0, e.g. from min 300.
        int newMin = this.row.min - 500;
        if (newMin >= 0) {
            this.row.setRange(newMin, this.row.max - 500);
        }
    }
}
