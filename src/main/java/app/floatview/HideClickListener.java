/*
 * Hides the save dialog's cover layout by setting SaveConfigView.coverLayout to GONE on each
 * click; the clicked view is not used.
 */
package app.floatview;

import android.view.View;

public final class HideClickListener implements View.OnClickListener {
    public final SaveConfigView configView;

    @Override
    public final void onClick(View view) {
        this.configView.coverLayout.setVisibility(View.GONE);
    }

    public HideClickListener(SaveConfigView saveConfigView) {
        this.configView = saveConfigView;
    }
}
