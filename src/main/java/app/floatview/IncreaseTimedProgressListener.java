/*
 * Adds one to mousePointerSensitivity per click, capped at 50, then updates the seek bar, its
 * label and the panel's device state with that value.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Increase timed progress listener.
 */
public final class IncreaseTimedProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public IncreaseTimedProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mousePointerSensitivity;
        int newValue = current + 1;
        // Together with the matching decrease listener this keeps the stored value within 0 to 50;
        // for example, 50 plus one stays 50.
        if (newValue > 50) {
            newValue = 50;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mousePointerSensitivity = newValue;
    }
}
