package app.download;

/**
 * One APK download: a row of the "download" table plus the running state of its thread.
 */
public class DownloadInfo {
    public String fileName;
    public String iconUrl;
    public String pkName;
    public String apkUrl;
    public long length;
    public long finished;
    public boolean running;
    public boolean cancelled;
}
