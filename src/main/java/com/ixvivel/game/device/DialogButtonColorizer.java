package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Button;

import com.miracletek.game.R;

import app.ui2.ViewUtils;

/**
 * Colors a dialog's positive, negative and neutral buttons with the accent color when it is shown.
 * kind decides how holder is cast.
 */
public final class DialogButtonColorizer implements DialogInterface.OnShowListener {

        public final int kind;

        public final Object holder;
        public final AlertDialog dialog;

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // kind 0 is the device panel's dialogs, any other value the mini-info view's; both
            // color with the dialog's own context (the holder's outer classes have no such member).
            switch (kind) {
                case 0: {
                    Resources res = dialog.getContext().getResources();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorAccent));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.colorAccent));
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorAccent));
                    return;
                }
                default: {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // tints the given button and returns the dialog's button for the next index
                    Button negative = ViewUtils.colorButtonAndGet(dialog.getContext(), R.color.colorAccent, button, dialog, AlertDialog.BUTTON_NEGATIVE);
                    Context context = dialog.getContext();
                    // The chain tints positive, then negative, and the neutral button it returns
                    // is colored directly.
                    ViewUtils.colorButtonAndGet(context, R.color.colorAccent, negative, dialog, AlertDialog.BUTTON_NEUTRAL)
                            .setTextColor(context.getResources().getColor(R.color.colorAccent));
                    return;
                }
            }
        }

    public DialogButtonColorizer(Object holder, AlertDialog dialog, int index) {
        this.kind = index;
        this.holder = holder;
        this.dialog = dialog;
    }
}
