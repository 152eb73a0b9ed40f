/*
 * OK handler of the force-swap-XY confirm dialog. It flips "force_swap_xy", recolours the text
 * view and refreshes the overlay, then calls sendDeviceParams per device. This mirrors the else
 * path of ForceSwapXYClickListener.onClick.
 */
package app.settings;

import android.content.DialogInterface;

import androidx.activity.result.DebugUtils;
import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.Device;

import java.util.Iterator;

public final class ForceSwapConfirmListener implements DialogInterface.OnClickListener {
    public final ForceSwapXYClickListener listener;

    public ForceSwapConfirmListener(ForceSwapXYClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.settings.preferences.edit()
                .putBoolean("force_swap_xy", !listener.settings.isForceSwapXY()).apply();
        listener.textView.setTextColor(listener.resources.getColor(
                listener.settings.isForceSwapXY() ? R.color.colorAccent : R.color.lib_color_9
        ));
        listener.overlay.refreshView();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // setParam runs before the loop, and the per-device sends are skipped entirely in USB
        // mode.
        deviceInfo.setParam();
        if (!deviceInfo.isUsbMode()) {
            // The iterator is raw, so each element is cast to Device.DeviceEntry; any other
            // element type throws ClassCastException.
            Iterator iterator = DebugUtils.deviceIterator(-1, false);
            while (iterator.hasNext()) {
                deviceInfo.sendDeviceParams(((Device.DeviceEntry) iterator.next()).id);
            }
        }
    }
}
