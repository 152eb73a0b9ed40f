package app.floatview;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        final OverlayManager overlayManager = OverlayManager.getInstance();
        if (overlayManager.calibrationView != null) {
            overlayManager.removeView(overlayManager.calibrationView);
            overlayManager.calibrationView = null;
        }
    }
}
