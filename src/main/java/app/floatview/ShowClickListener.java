/*
 * Calls dismiss(true) on the SaveConfigView given at construction whenever the bound view is
 * clicked; the clicked view is not used.
 */
package app.floatview;

import android.view.View;

public final class ShowClickListener implements View.OnClickListener {
    public final SaveConfigView finalFsb;

    public ShowClickListener(SaveConfigView fsb) {
        this.finalFsb = fsb;
    }

    @Override
    public final void onClick(View view) {
        this.finalFsb.dismiss(true);
    }
}
