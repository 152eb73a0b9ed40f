/*
 * Tints the positive, negative and neutral buttons of an alert dialog with the accent colour once
 * the dialog is shown. The tint is applied from the show listener because an AlertDialog creates
 * its buttons only when it is built, and getButton returns them by the time this fires.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.miracletek.game.R;

public final class ButtonColorShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Resources res = config.editor.fragment.getResources();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorAccent));
    }

    public final SensitivityConfigListener config;

    public final AlertDialog dialog;

    public ButtonColorShowListener(SensitivityConfigListener l, AlertDialog d) {
        config = l;
        dialog = d;
    }
}
