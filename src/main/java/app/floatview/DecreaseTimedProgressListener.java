/*
 * Decrements mousePointerSensitivity in the panel's device state by one per click, writing the
 * result to a seek bar, then its label, then the state.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Decrease timed progress listener.
 */
public final class DecreaseTimedProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public DecreaseTimedProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mousePointerSensitivity;
        int newValue = current - 1;
        if (newValue < 0) {
            newValue = 0;
        }
        // If the bar has a change listener, setProgress can already fire it with the new value;
        // the explicit writes below keep the label and state right either way.
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mousePointerSensitivity = newValue;
    }
}
