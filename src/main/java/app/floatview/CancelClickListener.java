/*
 * Closes the save dialog as a cancel when clicked, by calling its dismiss with true.
 */
package app.floatview;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener
{

    public final SaveConfigView dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss(true);
    }

    public CancelClickListener(SaveConfigView dialog) {
        this.dialog = dialog;
    }
}
