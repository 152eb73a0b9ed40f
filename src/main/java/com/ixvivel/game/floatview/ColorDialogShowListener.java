/*
 * Colors an AlertDialog's buttons with the accent color once the dialog is shown, starting from
 * the positive button and using the holder's context for resources.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;


import com.miracletek.game.R;

public final class ColorDialogShowListener implements DialogInterface.OnShowListener {

    public final MacroPropertyView holder;
    public final AlertDialog dialog;

    public ColorDialogShowListener(MacroPropertyView holder, AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Each call's returned button is passed into the next call, which names the negative and
        // then the neutral button; only the final returned button gets its text color set
        // directly.
        Button c = app.ui2.ViewUtils.colorButtonAndGet(holder.context, R.color.colorAccent, b, dialog, AlertDialog.BUTTON_NEGATIVE);
        app.ui2.ViewUtils.colorButtonAndGet(holder.context, R.color.colorAccent, c, dialog, AlertDialog.BUTTON_NEUTRAL).setTextColor(holder.context.getResources().getColor(R.color.colorAccent));
    }
}
