package com.ixvivel.game.util;

import android.os.AsyncTask;

/**
 * Reports an applied intensity ratio to the server, one report at a time: while an upload runs,
 * later reports are dropped (IntensityImportView2).
 */
public final class ResultCache {
    public static ResultCache instance;

    /** True while an UploadTask runs. */
    public boolean uploading;

    /** Posts the report (args: url, JSON body). */
    public static final class UploadTask extends AsyncTask<String, Void, String> {
        public final ResultCache cache;

        public UploadTask(ResultCache cache) {
            this.cache = cache;
            cache.uploading = true;
        }

        @Override
        protected String doInBackground(String... args) {
            return HttpHelper.postRequest(args[0], null, args[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            cache.uploading = false;
        }
    }
}
