/*
 * Progress listener for a MainActivity ZipDownloadTask that writes each reported percentage, after
 * the please-wait text, into the task's message view.
 */
package com.ixvivel.game;

import com.miracletek.game.R;
import com.ixvivel.game.util.HttpHelper;

public final class ProgressTextUpdater implements HttpHelper.ProgressListener {

    public final MainActivity.ZipDownloadTask task;

    public ProgressTextUpdater(final MainActivity.ZipDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(final int percentage) {
        // Posting to the view runs the text update on its UI thread, whatever thread reports
        // progress. For example, percentage 42 gives the please_wait string, a space and "42%".
        task.messageView.post(new Runnable() {
            @Override
            public void run() {
                task.messageView.setText(task.activity.getString(R.string.please_wait) + " " + percentage + "%");
            }
        });
    }
}
