/*
 * Lowers the panel's shared mouseSensitivity by one per click and shows the new value on a seek
 * bar and its label before writing it back to the device state.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 减少保持进度监听器。
 */
public final class DecreaseHoldProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public DecreaseHoldProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mouseSensitivity;
        int newValue = current - 1;
        // Floor at zero: a stored 0 stays 0 rather than becoming -1.
        if (newValue < 0) {
            newValue = 0;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mouseSensitivity = newValue;
    }
}
