/*
 * Dialog click listener that reports a false download result for its key to every
 * Dfu.UpgradeListener in the owner's listeners, whichever button was pressed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ManagerClickListener implements DialogInterface.OnClickListener {
    public final Dfu owner;
    public final String key;

    public ManagerClickListener(Dfu owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Dfu.UpgradeListener l : owner.listeners) {
            l.onDownloadResult(key, false);
        }
    }
}
