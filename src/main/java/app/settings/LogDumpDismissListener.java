/*
 * Button handler whose only action is to dismiss the dialog it belongs to.
 */
package app.settings;

import android.content.DialogInterface;

public final class LogDumpDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
