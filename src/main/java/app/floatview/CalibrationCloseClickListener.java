package app.floatview;

import android.view.View;

/**
 * Closes the accessory calibration window (its cancel and close buttons).
 */
public final class CalibrationCloseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        final OverlayManager overlayManager = OverlayManager.getInstance();
        if (overlayManager.calibrationView != null) {
            overlayManager.removeView(overlayManager.calibrationView);
            overlayManager.calibrationView = null;
        }
    }
}
