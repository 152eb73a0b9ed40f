/*
 * Removes the overlay manager's countdown view, if one is shown, and clears that reference so
 * later countdowns start fresh.
 */
package app.floatview;

public final class CountdownTask implements Runnable {
    @Override
    public final void run() {
        OverlayManager overlayManager = OverlayManager.miniInfoView();
        if (overlayManager.countdownView != null) {
            overlayManager.removeView(overlayManager.countdownView);
            overlayManager.countdownView = null;
        }
    }
}
