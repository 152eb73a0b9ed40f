/*
 * Dialog button handler that stores false under the cutout adjustment reminder preference and then
 * shows the dialog it holds; the clicked dialog is not dismissed here.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.ui.ViewUtils;
import com.ixvivel.game.util.GameSettings;

public final class RemindOnceClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public RemindOnceClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "cutout_adjusted_remind", false);
        ViewUtils.showDialog(this.dialog);
    }
}
