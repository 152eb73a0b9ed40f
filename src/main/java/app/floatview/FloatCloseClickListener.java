/*
 * Closes the import overlay by removing the cached view and clearing its reference, so the next
 * open builds a new one.
 */
package app.floatview;

import android.view.View;

public final class FloatCloseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        OverlayManager overlayManager = OverlayManager.miniInfoView();
        if (overlayManager.importView != null) {
            overlayManager.removeView(overlayManager.importView);
            overlayManager.importView = null;
        }
    }
}
