/*
 * Dialog click listener that starts a revision download: it records the revision name as the
 * owner's downloadAddress, enqueues the revision's download task with the owner's listener, then
 * reports progress state.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RevisionDownloadListener implements DialogInterface.OnClickListener {
    public final Dfu owner;
    public final String revisionName;
    public final Dfu.RevisionInfo info;

    public RevisionDownloadListener(Dfu owner, String revisionName, Dfu.RevisionInfo info) {
        this.owner = owner;
        this.revisionName = revisionName;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.downloadAddress = revisionName;
        info.getDownloadTask().enqueue(owner.downloadListener);
        owner.notifyProgressState(owner.downloadAddress);
    }
}
