package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Button;

import com.miracletek.game.R;

import app.floatview.MiniInfoView;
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
            // kind 0 expects a DevicePanel.DialogHelper.DialogCallback; any other value expects a
            // MiniInfoView.InfoReceiver. A mismatch throws ClassCastException.
            switch (kind) {
                case 0: {
                    Resources res = ((DevicePanel.DialogHelper.DialogCallback) holder).parent.outer.resources();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorAccent));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.colorAccent));
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorAccent));
                    return;
                }
                default: {
                    MiniInfoView.InfoReceiver receiver = (MiniInfoView.InfoReceiver) holder;
                    int flags = MiniInfoView.InfoReceiver.flags;
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    MiniInfoView view = receiver.outer;
                    // tints the given button and returns the dialog's button for the next index
                    Button negative = ViewUtils.tintAndGetButton(view.context, R.color.colorAccent, button, dialog, AlertDialog.BUTTON_NEGATIVE);
                    Context context = view.context;
                    // The chain tints positive, then negative, and the neutral button it returns
                    // is colored directly.
                    ViewUtils.tintAndGetButton(context, R.color.colorAccent, negative, dialog, AlertDialog.BUTTON_NEUTRAL)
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
