/*
 * Tracks downloads in memory, keyed by URL, and keeps the "download" table in step with them.
 * register makes sure a stored row exists and places a record in tasks. start reloads that row
 * from the database and launches a DownloadThread. The thread looks up the same DownloadInfo
 * object in tasks, so the manager and the thread share it: cancel sets its cancelled flag, and the
 * thread writes its running and finished fields.
 */
package app.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public final class DownloadManager {
    /**
     * The DownloadInfo objects in this map are the ones DownloadThread reads and updates, so a
     * change made here is seen by a running thread.
     */
    public final HashMap<String, DownloadInfo> tasks = new HashMap<>();

    public final HashMap<String, DownloadThread> threads = new HashMap<>();

    /**
     * Resolved when the manager is constructed, so DbManager.instance must already be set before
     * the first DownloadManager.getInstance call, or construction throws.
     */
    public final DbManager db = DbManager.getInstance();

    public static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadListener2 listener;

    /**
     * A new URL gets a row built from the given info, and that same object is tracked. A known URL
     * loads the stored row and tracks it only when tasks has no entry yet, so a live in-memory
     * record is never replaced by the stored one.
     */
    public void register(DownloadInfo downloadInfo) {
        String url = downloadInfo.apkUrl;
        // exists and the insert each open and release the handle on their own, so the reference
        // count returns to its earlier value.
        if (!db.exists(url)) {
            SQLiteDatabase sqLiteDatabase = db.openWritable();
            ContentValues values = new ContentValues();
            values.put("fileName", downloadInfo.fileName);
            values.put("iconUrl", downloadInfo.iconUrl);
            values.put("pkName", downloadInfo.pkName);
            values.put("apkUrl", downloadInfo.apkUrl);
            values.put("length", Long.valueOf(downloadInfo.length));
            values.put("finished", Long.valueOf(downloadInfo.finished));
            sqLiteDatabase.insert("download", null, values);
            db.release();
            tasks.put(downloadInfo.apkUrl, downloadInfo);
        } else {
            DownloadInfo stored = db.find(url);
            if (!tasks.containsKey(downloadInfo.apkUrl)) {
                tasks.put(downloadInfo.apkUrl, stored);
            }
        }
    }


    /**
     * Does nothing while the tracked record is running and not cancelled. Otherwise the record is
     * reloaded from the database, so the download resumes at the last saved finished value; for
     * example, a row saved with finished = 2048 resumes at byte 2048.
     */
    public void start(String url) {
        DownloadInfo current = tasks.get(url);
        if (current != null && current.running && !current.cancelled) {
            return;
        }
        DownloadInfo download = db.find(url);
        // This put must come before the thread is constructed, because the constructor looks the
        // URL up in tasks and marks the record running.
        tasks.put(url, download);
        DownloadThread downloadThread = new DownloadThread(url, db, listener);
        downloadThread.start();
        threads.put(url, downloadThread);
    }

    /**
     * Sets cancelled only on a running record, but removes the URL from tasks in every case. A
     * running thread keeps its own reference, so it still sees the flag and stops at its next
     * read.
     */
    public void cancel(String url) {
        DownloadInfo task = tasks.get(url);
        if (task != null && task.running) {
            DownloadInfo info = tasks.get(url);
            if (info != null) {
                info.cancelled = true;
            }
        }
        tasks.remove(url);
    }
}
