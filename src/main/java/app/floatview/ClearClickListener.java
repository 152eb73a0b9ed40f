package app.floatview;

import android.view.View;

/**
 * Empties the title, so SaveClickListener ignores clicks until a non-blank title is entered.
 */
public final class ClearClickListener implements View.OnClickListener {
    public final SaveConfigView configView;

    @Override
    public final void onClick(View view) {
        this.configView.titleEdit.setText("");
    }

    public ClearClickListener(SaveConfigView saveConfigView) {
        this.configView = saveConfigView;
    }
}
