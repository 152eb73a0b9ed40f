/*
 * Copies seek bar changes into the horizontal mouse speed sensitivity of the panel's device state
 * and shows the number in a text view.
 */
package app.floatview;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarSyncAltListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView valueView;
    public final MacroPropertyPanel this$0;

    public SeekBarSyncAltListener(MacroPropertyPanel floatMappingView, TextView textView) {
        this.this$0 = floatMappingView;
        this.valueView = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // fromUser is ignored, so progress set from code is stored too; progress 12 sets the field
        // to 12 and the text to 12.
        this.this$0.state.deviceState.mouseSpeedHorizontalSensitivity = i;
        this.valueView.setText(String.valueOf(i));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
