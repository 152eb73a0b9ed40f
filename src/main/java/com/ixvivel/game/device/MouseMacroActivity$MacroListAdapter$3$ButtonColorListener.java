package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

/**
 * Colours the apply dialog's positive, negative and neutral buttons (-1, -2, -3) with the accent
 * colour. This runs on show because the buttons are only reachable then.
 */
public final class MouseMacroActivity$MacroListAdapter$3$ButtonColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog val$alertDialog;
    public final MouseMacroActivity$MacroListAdapter$3 this$1;

    public MouseMacroActivity$MacroListAdapter$3$ButtonColorListener(MouseMacroActivity$MacroListAdapter$3 this$1, AlertDialog alertDialog) {
        this.this$1 = this$1;
        this.val$alertDialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        this.val$alertDialog.getButton(-1).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
        this.val$alertDialog.getButton(-2).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
        this.val$alertDialog.getButton(-3).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
    }
}
