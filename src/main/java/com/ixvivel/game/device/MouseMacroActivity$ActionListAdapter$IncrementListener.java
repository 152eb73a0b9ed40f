package com.ixvivel.game.device;

import android.view.View;

import app.floatview.SeekBarRow;

public final class MouseMacroActivity$ActionListAdapter$IncrementListener implements View.OnClickListener {

    public final SeekBarRow row;

    public MouseMacroActivity$ActionListAdapter$IncrementListener(SeekBarRow row) {
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Moves the range up by 500 at a time. The move is refused when the maximum would pass
        // 65535, e.g. from 65200.
        if (this.row.max + 500 <= 65535) {
            this.row.setRange(this.row.min + 500, this.row.max + 500);
        }
    }
}
