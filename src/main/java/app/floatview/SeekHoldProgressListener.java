/*
 * Follows a seek bar: every progress change, whether from the user or from setProgress, is copied
 * into mousePointerSensitivity and shown on a label.
 */
package app.floatview;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seek hold progress listener.
 */
public final class SeekHoldProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final MacroPropertyPanel ownerPanel;
    public final TextView valueView;

    public SeekHoldProgressListener(MacroPropertyPanel panel, TextView value) {
        this.ownerPanel = panel;
        this.valueView = value;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // No clamping happens here, so the stored range is whatever the bar's max allows.
        ownerPanel.state.deviceState.mousePointerSensitivity = progress;
        valueView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
