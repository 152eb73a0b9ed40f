/*
 * Keeps one shared SQLite handle for the "download" table, where each row is keyed by its apkUrl
 * column. A reference count decides the handle's life: it is opened on the first open call and
 * closed when the matching last release brings the count back to zero. Every query method pairs
 * one openReadable or openWritable call with one release, so callers that open the handle
 * themselves must do the same. getInstance only returns the static instance field and throws
 * IllegalStateException while it is still null; nothing in this class assigns it.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DbManager {

    /**
     * Number of open calls not yet matched by release; the value 0 means the handle is closed or
     * was never opened.
     */
    public final AtomicInteger refCount = new AtomicInteger();

    /**
     * Holds whichever handle the first open call produced; later calls return this same object
     * until the count drops to zero, so a writable request can receive a handle first opened as
     * readable.
     */
    public SQLiteDatabase db;
    public final DownloadDbHelper dbHelper;

    public static DbManager instance;

    public DbManager(Context context) {
        this.dbHelper = new DownloadDbHelper(context);
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DbManager is not init in application");
        }
        return instance;
    }

    /**
     * Must follow exactly one earlier open call. For example, two opens followed by two releases
     * close the handle on the second release.
     */
    public synchronized void release() {
        if (refCount.decrementAndGet() == 0) {
            db.close();
        }
    }

    /**
     * Only the call that moves the count from 0 to 1 asks the helper for a new handle; every other
     * call shares the current one.
     */
    public synchronized SQLiteDatabase openWritable() {
        if (refCount.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized SQLiteDatabase openReadable() {
        if (refCount.incrementAndGet() == 1) {
            db = dbHelper.getReadableDatabase();
        }
        return db;
    }

    /**
     * True when at least one row has this apkUrl. The cursor is closed before release so that it
     * is not left open on a handle that may be closed.
     */
    public boolean exists(String apkUrl) {
        SQLiteDatabase sqLiteDatabase = openReadable();
        Cursor cursor = sqLiteDatabase.query("download", null, "apkUrl = ?",
                new String[]{apkUrl}, null, null, null, null);
        boolean exists = cursor.moveToNext();
        cursor.close();
        release();
        return exists;
    }

    /**
     * Overwrites all six columns in every row whose apkUrl matches. When no row matches, nothing
     * changes, because update never inserts a row. length and finished are stored as long values.
     */
    public void update(DownloadInfo downloadInfo) {
        SQLiteDatabase sqLiteDatabase = openWritable();
        ContentValues values = new ContentValues();
        values.put("fileName", downloadInfo.fileName);
        values.put("iconUrl", downloadInfo.iconUrl);
        values.put("pkName", downloadInfo.pkName);
        values.put("apkUrl", downloadInfo.apkUrl);
        values.put("length", Long.valueOf(downloadInfo.length));
        values.put("finished", Long.valueOf(downloadInfo.finished));
        sqLiteDatabase.update("download", values, "apkUrl = ?",
                new String[]{downloadInfo.apkUrl});
        release();
    }

    public DownloadInfo find(String apkUrl) {
        SQLiteDatabase sqLiteDatabase = openReadable();
        Cursor cursor = sqLiteDatabase.query("download", null, "apkUrl = ?",
                new String[]{apkUrl}, null, null, null, null);
        DownloadInfo downloadInfo = null;
        // When several rows match, each pass overwrites the same object, so the last row's values
        // win.
        if (cursor != null) {
            // an empty record is returned when no row matches
            downloadInfo = new DownloadInfo();
            while (cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                String pkName = cursor.getString(cursor.getColumnIndex("pkName"));
                // length and finished are read with getInt, so stored values are narrowed to int.
                int length = cursor.getInt(cursor.getColumnIndex("length"));
                int finished = cursor.getInt(cursor.getColumnIndex("finished"));
                downloadInfo.fileName = fileName;
                downloadInfo.iconUrl = iconUrl;
                downloadInfo.pkName = pkName;
                downloadInfo.apkUrl = apkUrl;
                downloadInfo.length = length;
                downloadInfo.finished = finished;
                // cancelled is reset on every load; running is not touched here.
                downloadInfo.cancelled = false;
            }
            cursor.close();
        }
        release();
        return downloadInfo;
    }

    /**
     * Builds one new DownloadInfo for each row of the table and returns an empty list when there
     * are no rows.
     */
    public ArrayList<DownloadInfo> getAll() {
        SQLiteDatabase sqLiteDatabase = openReadable();
        ArrayList<DownloadInfo> downloadInfoArrayList = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from download",null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo downloadInfo = new DownloadInfo();
                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                String pkName = cursor.getString(cursor.getColumnIndex("pkName"));
                String apkUrl = cursor.getString(cursor.getColumnIndex("apkUrl"));
                int length = cursor.getInt(cursor.getColumnIndex("length"));
                int finished = cursor.getInt(cursor.getColumnIndex("finished"));
                downloadInfo.fileName = fileName;
                downloadInfo.iconUrl = iconUrl;
                downloadInfo.pkName = pkName;
                downloadInfo.apkUrl = apkUrl;
                downloadInfo.length = length;
                downloadInfo.finished = finished;
                downloadInfo.cancelled = false;
                downloadInfoArrayList.add(downloadInfo);
            }
            cursor.close();
        }
        release();
        return downloadInfoArrayList;
    }
}
