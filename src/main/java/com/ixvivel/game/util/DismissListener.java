/*
 * Dialog click handler that just closes the dialog, whichever button or item was pressed.
 */
package com.ixvivel.game.util;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
