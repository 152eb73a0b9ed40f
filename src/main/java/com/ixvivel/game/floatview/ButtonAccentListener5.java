/*
 * Colours a MacroPropertyView dialog's buttons with the accent colour from onShow, because
 * AlertDialog.getButton yields the dialog's buttons only once it has been shown.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

public final class ButtonAccentListener5 implements DialogInterface.OnShowListener {
    public final MacroPropertyView panel;
    public final AlertDialog dialog;

    public ButtonAccentListener5(MacroPropertyView panel, AlertDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // -1, -2 and -3 are AlertDialog's positive, negative and neutral button ids, and each
        // colorButtonAndGet call's returned button feeds the next step.
        Button styleDialogButton = app.ui2.ViewUtils.colorButtonAndGet(this.panel.context, R.color.colorAccent, this.dialog.getButton(-1), this.dialog, -2);
        app.ui2.ViewUtils.colorButtonAndGet(this.panel.context, R.color.colorAccent, styleDialogButton, this.dialog, -3).setTextColor(this.panel.context.getResources().getColor(R.color.colorAccent));
    }
}
