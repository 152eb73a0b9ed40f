package selmevo;

/** Where a SelmeVo firmware transfer stands: its session and the bytes sent so far. */
public final class DownloadState {
    public final BleSession session;
    public int sent;
    public int total;

    public DownloadState(BleSession session) {
        this.session = session;
    }
}
