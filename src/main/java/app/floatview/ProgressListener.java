package app.floatview;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Copies every change into state.deviceState.mouseSensitivity, the value the bar shows, and the
 * label. Programmatic setProgress calls are included, since fromUser is not checked.
 */
public final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final MacroPropertyPanel panel;
    public final TextView valueView;

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.panel.state.deviceState.mouseSensitivity = progress;
        this.valueView.setText(String.valueOf(progress));
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public ProgressListener(MacroPropertyPanel propertyPanel, TextView vtv) {
        this.panel = propertyPanel;
        this.valueView = vtv;
    }
}
