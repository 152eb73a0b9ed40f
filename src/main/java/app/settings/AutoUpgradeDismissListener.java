/*
 * Cancel handler of the auto-upgrade confirm dialog. It only closes the dialog and leaves the
 * setting unchanged.
 */
package app.settings;

import android.content.DialogInterface;

public final class AutoUpgradeDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
