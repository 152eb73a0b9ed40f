/*
 * Handles the import dialog's plain apply button. A locked intensity bound to a device address is
 * refused unless that device is known, connected and still bound; otherwise the chosen parts are
 * applied at the seek-bar ratio.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class ApplyImportListener implements DialogInterface.OnClickListener {
    public final ImportClickListener parent;

    public ApplyImportListener(ImportClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The device check runs only when the intensity is locked (locked == 1) and carries a
        // non-empty bound address; any other intensity goes straight to applying.
        if (parent.intensity != null && parent.intensity.locked == 1 && !TextUtils.isEmpty(parent.intensity.boundAddress)) {
            Device d = Device.getInstance();
            Device.DeviceEntry device = d.findEntryByAddress(parent.intensity.boundAddress);
            if (device == null || !d.isStateConnected(device.id) || device.unbound) {
                AlertDialog alertDialog = new AlertDialog.Builder(parent.adapter.outerView().context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.apply_with_bound_address_warning)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                Window window = alertDialog.getWindow();
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                app.ui.ViewUtils.showDialog(alertDialog);
                // Returning here skips applyIntensity, so nothing is changed when the bound device
                // is unavailable.
                return;
            }
        }

        // Progress becomes a ratio by dividing by 100: the default 100 gives 1.0 and the maximum
        // 300 gives 3.0.
        IntensityImportView.IntensityAdapter.applyIntensity(parent.adapter, parent.intensity, parent.selectedWeaponIds, parent.intensityChecked, parent.adjustmentChecked, parent.figureChecked, parent.adapter.seekBar.getProgress() / 100.0f);
    }
}
