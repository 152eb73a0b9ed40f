package app.download;

/**
 * Progress of an APK download, delivered on the main thread by DownloadThread: the download URL,
 * its total and downloaded bytes, and the speed in bytes per second (0 when it stopped).
 */
public interface DownloadListener2 {
    void onProgress(String url, long length, long finished, long speed);
}
