/*
 * Dialog button handler that dismisses the clicked dialog and then shows the other dialog it was
 * built with, passing the user from one dialog to the next.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.ui.ViewUtils;

public final class DismissAndCloseClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public DismissAndCloseClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ViewUtils.showDialog(this.dialog);
    }
}
