/*
 * Mirrors a seek bar into mouseLockAutoReleaseDelay: each progress change, whether user-driven or
 * not, is stored on the panel's device state and printed on a label.
 */
package app.floatview;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final MacroPropertyPanel ownerPanel;
    public final TextView valueView;

    public SeekProgressListener(MacroPropertyPanel panel, TextView value) {
        this.ownerPanel = panel;
        this.valueView = value;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ownerPanel.state.deviceState.mouseLockAutoReleaseDelay = progress;
        valueView.setText(String.valueOf(progress));
    }

    /**
     * Tracking start and stop need no handling, because the value is written on every change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
