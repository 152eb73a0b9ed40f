/*
 * Hides the save dialog's hint layout when clicked and leaves the rest of the dialog as it is.
 */
package app.floatview;

import android.view.View;

public final class HintHideClickListener implements View.OnClickListener {

    public final SaveConfigView dialog;

    @Override
    public void onClick(View v) {
        dialog.hintLayout.setVisibility(View.GONE);
    }

    public HintHideClickListener(SaveConfigView dialog) {
        this.dialog = dialog;
    }
}
