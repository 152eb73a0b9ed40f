/*
 * Raises mouseSpeedVerticalSensitivity on the shared device state by one per click, capped at 50,
 * keeping the seek bar, its label and the stored value equal.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class IncreaseLimitedProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public IncreaseLimitedProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mouseSpeedVerticalSensitivity;
        int newValue = current + 1;
        // Caps at 50, the same ceiling the other sensitivity steppers use; the decrease side
        // floors at 0.
        if (newValue > 50) {
            newValue = 50;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mouseSpeedVerticalSensitivity = newValue;
    }
}
