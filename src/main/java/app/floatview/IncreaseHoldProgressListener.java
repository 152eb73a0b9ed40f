/*
 * Raises the panel's shared mouseSensitivity by one per click, up to 50, and shows the new value
 * on the seek bar and its label before saving it.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 提高保持进度侦听器。
 */
public final class IncreaseHoldProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public IncreaseHoldProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mouseSensitivity;
        int newValue = current + 1;
        // Upper bound is 50: a stored 49 becomes 50, and 50 stays 50.
        if (newValue > 50) {
            newValue = 50;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mouseSensitivity = newValue;
    }
}
