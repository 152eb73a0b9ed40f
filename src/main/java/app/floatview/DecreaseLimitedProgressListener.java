/*
 * Lowers mouseSpeedVerticalSensitivity in the panel's shared device state by one per click,
 * putting the same number on the seek bar and its text label before storing it.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class DecreaseLimitedProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public DecreaseLimitedProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mouseSpeedVerticalSensitivity;
        int newValue = current - 1;
        // Clamps at zero, so clicking at 0 leaves the bar, the label and the state all at 0.
        if (newValue < 0) {
            newValue = 0;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mouseSpeedVerticalSensitivity = newValue;
    }
}
