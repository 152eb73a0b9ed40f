package app.floatview;

import android.content.DialogInterface;

/**
 * Only dismisses the clicked dialog; no other state changes.
 */
public final class NoOpDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
