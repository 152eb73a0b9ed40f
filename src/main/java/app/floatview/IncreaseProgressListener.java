/*
 * Adds one to mouseLockAutoReleaseDelay per click, capped at 500, and shows the new value on the
 * seek bar and its label before storing it in the panel's state.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class IncreaseProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public IncreaseProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mouseLockAutoReleaseDelay;
        int newValue = current + 1;
        // The ceiling here is 500, ten times the sensitivity caps: 499 becomes 500, and 500 stays.
        if (newValue > 500) {
            newValue = 500;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mouseLockAutoReleaseDelay = newValue;
    }
}
