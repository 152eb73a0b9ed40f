/*
 * Click handler that closes the overlay's open panel: if one is shown, it removes that view and
 * clears both currentPanel and pendingView.
 */
package app.floatview;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final void onClick(View v) {
        final OverlayManager overlayMgr = OverlayManager.getInstance();
        if (overlayMgr.currentPanel != null) {
            overlayMgr.removeView(overlayMgr.currentPanel);
            overlayMgr.currentPanel = null;
            overlayMgr.pendingView = null;
        }
    }
}
