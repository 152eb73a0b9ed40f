/*
 * Opens the full-screen import overlay on the shared OverlayManager. The IntensityImportView and
 * its window layout params are created on first use and cached on the manager. The view is added
 * only when it is not already attached.
 */
package app.floatview;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class FloatButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        OverlayManager overlayManager = OverlayManager.miniInfoView();
        // FloatCloseClickListener nulls the view but keeps the params, so a reopened overlay gets
        // a new view with the same cached layout params.
        if (overlayManager.importView == null) {
            overlayManager.importView = new IntensityImportView(overlayManager.context);
            if (overlayManager.importParams == null) {
                overlayManager.importParams = new WindowManager.LayoutParams();
                overlayManager.importParams.format = PixelFormat.RGBA_8888;
                // FLAG_NOT_FOCUSABLE keeps the overlay window from taking key input focus.
                overlayManager.importParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    (overlayManager.importParams).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                overlayManager.importParams.type = OverlayManager.getWindowType();
                overlayManager.importParams.gravity = Gravity.CENTER;

                overlayManager.importParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                overlayManager.importParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                overlayManager.importParams.x = 0;
                overlayManager.importParams.y = 0;
            }
        }

        // WindowManager rejects adding a view that is already attached, so a second tap while the
        // overlay is open does nothing.
        if (!overlayManager.isViewAdded(overlayManager.importView)) {
            overlayManager.addView(overlayManager.importView, overlayManager.importParams);
            overlayManager.refresh();
        }
    }
}
