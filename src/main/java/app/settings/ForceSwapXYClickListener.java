/*
 * Handles taps on the force-swap-XY setting. Turning it on waits for OK in a confirm dialog run by
 * ForceSwapConfirmListener, while turning it off happens at once. Either way the flag is negated
 * in the preferences, the text view is recoloured and the overlay view refreshed.
 * DeviceInfo.setParam is then called and, outside USB mode, sendDeviceParams runs for the id of
 * each entry from DebugUtils.deviceIterator.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.DebugUtils;
import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.Iterator;

public final class ForceSwapXYClickListener implements View.OnClickListener {
    public final BaseOverlay overlay;
    public final GameSettings settings;
    public final TextView textView;
    public final Resources resources;

    public ForceSwapXYClickListener(BaseOverlay overlay, GameSettings settings, TextView textView, Resources resources) {
        this.overlay = overlay;
        this.settings = settings;
        this.textView = textView;
        this.resources = resources;
    }

    @Override
    public void onClick(View v) {
        // Declining the dialog runs none of the write, recolour or device steps, since they live
        // only in the else branch and in ForceSwapConfirmListener.
        if (!settings.isForceSwapXY()) {
            AlertDialog dialog = new AlertDialog.Builder(overlay.context)
                    .setTitle(R.string.force_swap_xy_confirm)
                    .setPositiveButton(android.R.string.ok, new ForceSwapConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new app.floatview.NoOpDismissListener())
                    .create();
            androidx.activity.result.DebugUtils.setOverlayWindowType(dialog.getWindow());
            dialog.show();

        } else {
            // These steps duplicate ForceSwapConfirmListener.onClick, so change both together.
            // refreshView and the device sends come only after the new value is stored.
            settings.preferences.edit().putBoolean("force_swap_xy", !settings.isForceSwapXY()).apply();
            textView.setTextColor(resources.getColor(
                    settings.isForceSwapXY() ? R.color.colorAccent : R.color.lib_color_9
            ));
            overlay.refreshView();
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            deviceInfo.setParam();
            if (!deviceInfo.isUsbMode()) {
                Iterator iterator = DebugUtils.deviceIterator(-1, false);
                while (iterator.hasNext()) {
                    deviceInfo.sendDeviceParams(((Device.DeviceEntry) iterator.next()).id);
                }
            }
        }
    }
}
