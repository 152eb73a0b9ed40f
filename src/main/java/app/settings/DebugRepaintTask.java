/*
 * Refreshes the overlay's debug info and reposts itself every 250 ms for as long as the overlay's
 * debugView is shown. The first check that finds the view hidden ends the loop.
 */
package app.settings;

public final class DebugRepaintTask implements Runnable {
    public final DebugModeLongClickListener listener;

    public DebugRepaintTask(DebugModeLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.overlay.updateDebugInfo();
        if (listener.overlay.debugView.isShown()) {
            listener.overlay.debugView.postDelayed(this, 250);
        }
    }
}
