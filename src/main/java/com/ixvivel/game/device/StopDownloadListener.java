package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Stop button of the mobile-data download notice: it only closes the dialog.
 */
public final class StopDownloadListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
