/*
 * Raises the horizontal mouse speed sensitivity by one on click, capped at 50, and sets the seek
 * bar, the text and the stored field to the new value.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekIncrementClickListener implements View.OnClickListener {
    public final SeekBar seekBar;
    public final TextView valueView;
    public final MacroPropertyPanel this$0;

    public SeekIncrementClickListener(MacroPropertyPanel floatMappingView, SeekBar seekBar2, TextView textView) {
        this.this$0 = floatMappingView;
        this.seekBar = seekBar2;
        this.valueView = textView;
    }

    @Override
    public final void onClick(View view) {
        // Counting from the stored field, 49 becomes 50, and 50 computes 51, which is clamped back
        // to 50; the field is written last, after setProgress.
        int value = this.this$0.state.deviceState.mouseSpeedHorizontalSensitivity + 1;
        if (value > 50) {
            value = 50;
        }
        this.seekBar.setProgress(value);
        this.valueView.setText(String.valueOf(value));
        this.this$0.state.deviceState.mouseSpeedHorizontalSensitivity = value;
    }
}
