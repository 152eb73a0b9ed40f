/*
 * Recolors the buttons of the lock warning dialog once it appears. Each colorButtonAndGet call
 * takes a button and the dialog together with the next button id. Its returned Button feeds the
 * next call, going from positive to negative to neutral, and the last button returned gets the
 * accent text color directly.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;


public final class MacroLockWarningColorListener implements DialogInterface.OnShowListener {
    public final MacroLockOnClickListener owner;
    public final AlertDialog alertDialog;

    public MacroLockWarningColorListener(final MacroLockOnClickListener owner, final AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Button positiveButton = this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = app.ui2.ViewUtils.colorButtonAndGet(owner.bleConnection.context, R.color.colorAccent, positiveButton, alertDialog, DialogInterface.BUTTON_NEGATIVE);
        app.ui2.ViewUtils.colorButtonAndGet(owner.bleConnection.context, R.color.colorAccent, negativeButton, alertDialog, DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(owner.bleConnection.context.getResources().getColor(R.color.colorAccent));
    }

}
