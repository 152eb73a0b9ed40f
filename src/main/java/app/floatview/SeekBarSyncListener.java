/*
 * Copies seek bar progress into the vertical mouse speed sensitivity of the panel's device state,
 * the counterpart of SeekBarSyncAltListener, and shows the value as text.
 */
package app.floatview;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarSyncListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView valueView;
    public final MacroPropertyPanel owner;

    public SeekBarSyncListener(MacroPropertyPanel floatMappingView, TextView textView) {
        owner = floatMappingView;
        valueView = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int draggingProgress, boolean isSeekBarTouch) {
        // The touch flag is not checked, so progress set from code is also stored; progress 7
        // gives a field of 7 and the text 7.
        owner.state.deviceState.mouseSpeedVerticalSensitivity = draggingProgress;
        valueView.setText(String.valueOf(draggingProgress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
