package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

/**
 * Tints the delete dialog's buttons with the accent colour once it is shown.
 */
public final class MouseMacroActivity$MacroListAdapter$2$1 implements DialogInterface.OnShowListener {
    public final AlertDialog val$alertDialog;
    public final MouseMacroActivity$MacroListAdapter$2 this$1;

    public MouseMacroActivity$MacroListAdapter$2$1(MouseMacroActivity$MacroListAdapter$2 this$1, AlertDialog alertDialog) {
        this.this$1 = this$1;
        this.val$alertDialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        // The buttons exist only after the dialog is shown, so this runs in onShow. -1, -2 and -3
        // are the positive, negative and neutral buttons.
        this.val$alertDialog.getButton(-1).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
        this.val$alertDialog.getButton(-2).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
        this.val$alertDialog.getButton(-3).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
    }
}
