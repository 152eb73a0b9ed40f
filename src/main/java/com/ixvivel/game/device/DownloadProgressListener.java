/*
 * Relays download progress from HttpHelper to the download dialog. Each percentage is posted to
 * the client's uiHandler so the status text is set from the handler's thread. The text reads as
 * the "please wait" string, a space, the number and a percent sign.
 */
package com.ixvivel.game.device;

import com.miracletek.game.R;
import com.ixvivel.game.util.HttpHelper;

public final class DownloadProgressListener implements HttpHelper.ProgressListener {
    public final WeaponDetectorClient.DownloadTask2 holder;

    public DownloadProgressListener(WeaponDetectorClient.DownloadTask2 downloadTask2) {
        this.holder = downloadTask2;
    }

    @Override
    public final void onProgress(final int i) {
        // The percentage is captured as a final int, so each posted Runnable shows the value from
        // its own callback.
        this.holder.client.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                WeaponDetectorClient.DownloadTask2 downloadTask2 = DownloadProgressListener.this.holder;
                downloadTask2.statusView.setText(downloadTask2.context.getString(R.string.please_wait) + " " + i + "%");
            }
        });
    }
}
