/*
 * Dialog button handler that just closes the dialog, whichever button was pressed.
 */
package app.floatview;

import android.content.DialogInterface;

public final class SightModeDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
