/*
 * Recolors the positive, negative and neutral buttons of one AlertDialog with the colorAccent
 * resource. It is set as that dialog's show listener, so the buttons are looked up only when the
 * dialog appears, not when the listener is built.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {
    public final MouseMacroActivity activity;
    public final AlertDialog dialog;

    public DialogButtonColorListener(MouseMacroActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The stored AlertDialog is used instead of the argument because getButton is declared on
        // AlertDialog, not on DialogInterface.
        TextView button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        BaseActivity activity = this.activity;
        button.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
        this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorAccent));
    }
}
