/*
 * Removes the overlay manager's current toast view, if one is present, and clears its reference.
 */
package app.floatview;

public final class ToastDismisser implements Runnable {

    @Override
    public void run() {
        final OverlayManager overlayManager = OverlayManager.getInstance();
        ToastView toastView = overlayManager.toastView;
        if (toastView != null) {
            overlayManager.removeView(toastView);
            overlayManager.toastView = null;
        }
    }
}
