package com.ixvivel.game.device;

import android.view.View;

import app.floatview.SeekBarRow;

public final class MouseMacroActivity$ActionListAdapter$2 implements View.OnClickListener {

    public final SeekBarRow row;

    public MouseMacroActivity$ActionListAdapter$2(SeekBarRow row) {
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Moves the range down by 500 at a time with its width unchanged. It stops before the
        // minimum goes negative.
        int newMin = this.row.min - 500;
        if (newMin >= 0) {
            this.row.setRange(newMin, this.row.max - 500);
        }
    }
}
