package com.ixvivel.game.device;

import app.floatview.SeekBarRow;

/**
 * Shows slider values as plain integers. Value changes need no handling.
 */
public final class MouseMacroActivity$RangeBinder$FormatListener implements SeekBarRow.ValueListener {
    @Override // app.floatview.SeekBarRow.ValueListener
    public final String formatValue(int value) {
        return String.valueOf(value);
    }

    @Override // app.floatview.SeekBarRow.ValueListener
    public final void onValueChanged(int oldValue, int newValue) {
    }
}
