package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * OK button of a notice dialog: it only closes the dialog.
 */
public final class OkClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
