/*
 * Gives the positive, negative and neutral buttons of the held alert dialog the accent color when
 * the dialog is shown. It must run as a show listener because AlertDialog buttons exist only once
 * the dialog has been shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.miracletek.game.R;

public final class ButtonColorListener implements DialogInterface.OnShowListener {

    public final IntensityImportClickListener listener;
    public final AlertDialog alertDialog;

    public ButtonColorListener(IntensityImportClickListener listener, AlertDialog alertDialog) {
        this.listener = listener;
        this.alertDialog = alertDialog;
    }

    /**
     * The color is read through the fragment reached from the import listener, so that fragment
     * must still be attached when the dialog appears.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        ((TextView)alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)).setTextColor(listener.holder.configEditor.fragment.getResources().getColor(R.color.colorAccent));
        ((TextView)alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setTextColor(listener.holder.configEditor.fragment.getResources().getColor(R.color.colorAccent));
        ((TextView)alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)).setTextColor(listener.holder.configEditor.fragment.getResources().getColor(R.color.colorAccent));
    }
}
