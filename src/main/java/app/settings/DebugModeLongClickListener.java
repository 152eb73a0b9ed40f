/*
 * Long-press handler that switches a debug mode on or off through the shared DeviceInfo
 * tempChecked flag. It toasts the new state and calls enableDebug. It then shows or hides the
 * target view and the debug float to match, vibrates, and starts a DebugRepaintTask loop while the
 * overlay's debug view is shown.
 */
package app.settings;

import android.view.View;

import app.floatview.OverlayManager;
import app.ui.ToastHelper;
import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.VibrationController;

public final class DebugModeLongClickListener implements View.OnLongClickListener {
    public final BaseOverlay overlay;
    public final DeviceInfo info;
    public final View targetView;

    public DebugModeLongClickListener(BaseOverlay overlay, DeviceInfo info, View targetView) {
        this.overlay = overlay;
        this.info = info;
        this.targetView = targetView;
    }

    @Override
    public boolean onLongClick(View v) {
        // The flag is flipped first, so every later step reads the new value.
        if (info.tempChecked) {
            info.tempChecked = false;
            ToastHelper.makeToast(overlay.context, overlay.context.getResources()
                    .getString(R.string.user_debug_mode_deactivated), true).show();
        } else {
            info.tempChecked = true;
            ToastHelper.makeToast(overlay.context, overlay.context.getResources()
                    .getString(R.string.user_debug_mode_activated), true).show();
        }

        info.enableDebug();

        targetView.setVisibility(info.tempChecked ? View.VISIBLE : View.GONE);
        // The debug float (screenshot, save weapon, save switcher) comes and goes with the mode.
        if (info.tempChecked) {
            OverlayManager.getInstance().showDebugView();
        } else {
            OverlayManager.getInstance().hideDebugView();
        }

        VibrationController.getInstance().vibrateNow();

        // Repainting starts 250 ms later and repeats through DebugRepaintTask until the debug view
        // stops being shown.
        if (overlay.debugView.isShown()) {
            overlay.debugView.postDelayed(new DebugRepaintTask(this), 250);
        }
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
