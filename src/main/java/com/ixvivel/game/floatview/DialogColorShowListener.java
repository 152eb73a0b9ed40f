/*
 * Gives the buttons of an AlertDialog shown from a MacroPropertyView the accent color once the
 * dialog appears. The positive button goes through app.ui2.ViewUtils.colorButtonAndGet, and each
 * returned button then feeds the next call.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;


import com.miracletek.game.R;

public final class DialogColorShowListener implements DialogInterface.OnShowListener {

    public final MacroPropertyView macroPropertyView;
    public final AlertDialog dialog;

    public DialogColorShowListener(MacroPropertyView macroPropertyView, AlertDialog dialog) {
        this.macroPropertyView = macroPropertyView;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // onShow runs after the dialog is created, so getButton returns the dialog's real buttons
        // here.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The call names the negative button and returns a button that is passed on in turn.
        Button styledButton = app.ui2.ViewUtils.colorButtonAndGet(macroPropertyView.context, R.color.colorAccent, button, dialog, AlertDialog.BUTTON_NEGATIVE);
        Button styledButton2 = app.ui2.ViewUtils.colorButtonAndGet(macroPropertyView.context, R.color.colorAccent, styledButton, dialog, AlertDialog.BUTTON_NEUTRAL);
        // Only the last button returned in the chain gets its text color set directly, using the
        // accent color.
        styledButton2.setTextColor(macroPropertyView.context.getResources().getColor(R.color.colorAccent));
    }
}
