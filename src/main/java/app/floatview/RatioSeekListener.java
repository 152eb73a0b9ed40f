/*
 * Keeps the ratio label in step with the seek bar by showing the progress with a percent sign.
 */
package app.floatview;

import android.widget.SeekBar;
import android.widget.TextView;

public final class RatioSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView ratioText;

    public RatioSeekListener(TextView ratioText) {
        super();
        this.ratioText = ratioText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for changes made by drag and by setProgress alike; for example, progress 125 shows
        // 125%.
        ratioText.setText(seekBar.getProgress() + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
