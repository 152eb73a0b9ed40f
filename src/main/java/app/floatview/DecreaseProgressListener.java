/*
 * Decrements mouseLockAutoReleaseDelay on the shared device state by one step per click, shows the
 * new value on the seek bar and its label, then saves it.
 */
package app.floatview;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class DecreaseProgressListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final SeekBar seekBar;
    public final TextView valueView;

    public DecreaseProgressListener(MacroPropertyPanel panel, SeekBar bar, TextView value) {
        this.ownerPanel = panel;
        this.seekBar = bar;
        this.valueView = value;
    }

    @Override
    public void onClick(View v) {
        int current = ownerPanel.state.deviceState.mouseLockAutoReleaseDelay;
        int newValue = current - 1;
        // The lower bound is zero; the matching increase listener caps the same field at 500.
        if (newValue < 0) {
            newValue = 0;
        }
        seekBar.setProgress(newValue);
        valueView.setText(String.valueOf(newValue));
        ownerPanel.state.deviceState.mouseLockAutoReleaseDelay = newValue;
    }
}
