package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Closes whichever dialog it is attached to, whatever button is pressed.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
