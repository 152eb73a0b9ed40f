package com.ixvivel.game.device;

import app.floatview.SeekBarRow;

/**
 * Formats slider values as plain numbers and ignores value changes.
 */
public final class MouseMacroActivity$ActionListAdapter$FormatListener implements SeekBarRow.ValueListener {
    @Override // app.floatview.SeekBarRow.ValueListener
    public final String formatValue(int value) {
        return String.valueOf(value);
    }

    @Override // app.floatview.SeekBarRow.ValueListener
    public final void onValueChanged(int oldValue, int newValue) {
    }
}
