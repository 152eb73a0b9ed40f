/*
 * Lowers the import ratio by one percent step and refreshes its text.
 */
package app.floatview;

import android.view.View;
import android.widget.TextView;

public final class RatioMinusListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final TextView ratioText;

    public RatioMinusListener(ImportClickListener parent, TextView ratioText) {
        super();
        this.parent = parent;
        this.ratioText = ratioText;
    }

    @Override
    public void onClick(View v) {
        // Clamped at 0: a progress of 0 stays 0 instead of going to -1.
        int p = parent.adapter.seekBar.getProgress() - 1;
        if (p < 0) {
            p = 0;
        }
        parent.adapter.seekBar.setProgress(p);
        // The text is read back from the seek bar so it shows the value actually stored.
        ratioText.setText(parent.adapter.seekBar.getProgress() + "%");
    }
}
