/*
 * Cancel handler of the public-storage confirm dialog. It only dismisses, so the setting stays as
 * it was.
 */
package app.settings;

import android.content.DialogInterface;

public final class PublicStorageDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
