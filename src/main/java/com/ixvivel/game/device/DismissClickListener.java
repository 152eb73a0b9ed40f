package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Button handler that only closes its dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
