/*
 * Raises the import ratio by one percent step and refreshes its text.
 */
package app.floatview;

import android.view.View;
import android.widget.TextView;

public final class RatioPlusListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final TextView ratioText;

    public RatioPlusListener(ImportClickListener parent, TextView ratioText) {
        super();
        this.parent = parent;
        this.ratioText = ratioText;
    }

    @Override
    public void onClick(View v) {
        int p = parent.adapter.seekBar.getProgress() + 1;
        // Clamped at the bar's maximum, which ImportClickListener sets to 300, so 300 stays 300.
        if (p > parent.adapter.seekBar.getMax()) {
            p = parent.adapter.seekBar.getMax();
        }
        parent.adapter.seekBar.setProgress(p);
        // The text uses the value the seek bar actually holds after the update.
        ratioText.setText(parent.adapter.seekBar.getProgress() + "%");
    }
}
