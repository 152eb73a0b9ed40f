/*
 * Downloads one URL into the app's apk file for the record's package, resuming at the saved
 * finished offset. The first GET only learns the total length. The second asks for a byte range
 * from finished onward and writes the body at that offset. About once a second it saves the record
 * through DbManager and posts progress through a Handler to the listener. A last post, with speed
 * 0, is sent when the stream ends, when the task is cancelled, or when the download fails. The
 * DownloadInfo it changes is the shared object held in DownloadManager.tasks.
 */
package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvivel.game.util.AppStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadThread extends Thread {
    public final String url;
    public final DbManager db;
    public DownloadListener2 listener;
    /**
     * Counts absolute bytes in the file, not bytes of this run, because run adds the saved
     * finished value to it before reading.
     */
    public int downloaded = 0;
    /**
     * Start time and byte count of the current speed window.
     */
    public long lastTimeMillis = 0;
    public long lastBytes = 0;

    /**
     * The tasks map must already hold an entry for url, as DownloadManager.start ensures; the
     * record is marked running at construction.
     */
    public DownloadThread(String url, DbManager db, DownloadListener2 listener) {
        this.url = url;
        this.db = db;
        this.listener = listener;
        DownloadInfo downloadInfo = DownloadManager.getInstance().tasks.get(url);
        downloadInfo.running = true;
    }

    /**
     * Created by a field initializer, so it is bound to the looper of the thread that constructs
     * this object, not the download thread; listener callbacks therefore run on that thread.
     */
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = msg.getData().getString("url");
                long length = msg.getData().getLong("length");
                long finished = msg.getData().getLong("finished");
                long speed = msg.getData().getLong("speed");
                if (listener != null) {
                    listener.onProgress(url, length, finished, speed);
                }
            }
        }
    };

    @Override
    public void run() {
        HttpURLConnection httpURLConnection = null;
        RandomAccessFile raf = null;
        try {
            // first request only reads the total length
            DownloadInfo downloadInfo = DownloadManager.getInstance().tasks.get(this.url);
            // Connect and read timeouts are 15 s each.
            httpURLConnection = (HttpURLConnection) new URL(downloadInfo.apkUrl).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            int contentLength = -1;
            // The length is taken only from a 200 response. A non-200 response or an unknown
            // length (-1) leaves the stored length unchanged.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = httpURLConnection.getContentLength();
            }
            if (contentLength > 0) {
                downloadInfo.length = contentLength;
            }
        } catch (Exception e) {
            // A failure here is only printed, and the ranged request still runs with the
            // previously stored length.
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // If cancel has already removed the entry, this is null: the next line throws, and the
        // catch skips the final notification.
        DownloadInfo downloadInfo = DownloadManager.getInstance().tasks.get(this.url);
        try {
            httpURLConnection = (HttpURLConnection) new URL(downloadInfo.apkUrl).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            // For example, finished = 1000 and length = 5000 give "bytes=1000-5000".
            httpURLConnection.setRequestProperty("Range", "bytes=" + downloadInfo.finished + "-" + downloadInfo.length);
            File cacheFile = AppStorage.getInstance().getApkFile(downloadInfo.pkName);
            // Mode "rwd" writes file content to the device synchronously. seek places new bytes
            // right after those already saved.
            raf = new RandomAccessFile(cacheFile, "rwd");
            raf.seek(downloadInfo.finished);
            downloaded += downloadInfo.finished;
            lastTimeMillis = System.currentTimeMillis();
            lastBytes = downloaded;
            // Only a 206 response is used; a plain 200, where the server ignored the range, ends
            // the run without writing anything.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                InputStream inputStream = httpURLConnection.getInputStream();
                byte[] data = new byte[4096];
                while (true) {
                    // a cancelled task ends like a finished one
                    int length = -1;
                    if (!downloadInfo.cancelled) {
                        length = inputStream.read(data);
                    }
                    if (length != -1) {
                        raf.write(data, 0, length);
                        downloaded += length;
                        downloadInfo.finished = downloaded;
                        long currentTimeMillis = System.currentTimeMillis();
                        long timeDiff = currentTimeMillis - lastTimeMillis;
                        // Database writes and progress posts happen at most once per window of at
                        // least 1000 ms. Speed is in bytes per second: 300000 bytes over 1500 ms
                        // gives 300000 * 1000 / 1500 = 200000.
                        if (timeDiff >= 1000) {
                            long bytesDiff = downloaded - lastBytes;
                            long speed = bytesDiff * 1000 / timeDiff;
                            lastTimeMillis = currentTimeMillis;
                            lastBytes = downloaded;
                            this.db.update(downloadInfo);
                            notifyProgress(this.url,downloadInfo.length, downloadInfo.finished,speed);
                        }
                    } else {
                        // Ending, whether at end of stream or on cancel, clears running, saves the
                        // final finished value and reports speed 0.
                        downloadInfo.running  = false;
                        this.db.update(downloadInfo);
                        notifyProgress(this.url,downloadInfo.length, downloadInfo.finished,0);
                        break;
                    }
                }
            } else {
                downloadInfo.running = false;
                notifyProgress(this.url, downloadInfo.length, downloadInfo.finished, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure clears running so that start can launch the task again. finished is not
            // saved here, so a resume starts from the last once-a-second save.
            if (downloadInfo != null) {
                downloadInfo.running = false;
                notifyProgress(this.url, downloadInfo.length, downloadInfo.finished, 0);
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
    }
    /**
     * Callable from the download thread. Removing pending messages first means only the latest
     * undelivered progress reaches the listener.
     */
    public void notifyProgress(String url, long length, long finished,long speed) {
        progressHandler.removeMessages(1);
        Message progress = progressHandler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putLong("length", length);
        data.putLong("finished", finished);
        data.putLong("speed", speed);
        progress.setData(data);
        progressHandler.sendMessage(progress);
    }
}
