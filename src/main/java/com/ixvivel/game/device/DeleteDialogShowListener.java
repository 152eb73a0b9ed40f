/*
 * Recolors the positive, negative and neutral buttons of the delete-confirm dialog built by
 * IntensityDeleteClickListener with the accent color. It gets the color from the context of the
 * fragment reached through that listener's adapter.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

public final class DeleteDialogShowListener
        implements DialogInterface.OnShowListener {

    public final IntensityDeleteClickListener listener;
    public final AlertDialog dialog;

    public DeleteDialogShowListener(IntensityDeleteClickListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    /**
     * This runs on show because AlertDialog buttons are only available once the dialog has been
     * shown.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                listener.adapter.fragment.context.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                listener.adapter.fragment.context.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                listener.adapter.fragment.context.getColor(R.color.colorAccent));
    }
}
