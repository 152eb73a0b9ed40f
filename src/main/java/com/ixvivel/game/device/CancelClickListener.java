package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Cancel button of a confirm dialog: it only closes the dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
