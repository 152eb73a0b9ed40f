package selmevo;

/** Runs once the session's characteristic is found: starts what the session waits for. */
public final class SessionReadyRunnable implements Runnable {
    public final BleSession session;

    public SessionReadyRunnable(BleSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.onReady != null) {
            session.onReady.run();
        }
    }
}
