/*
 * Handles the dialog's export-then-apply button. After the same bound-device check as the plain
 * apply, it exports the current weapon config as an automatic backup, and it applies the intensity
 * only when that export reports success.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.api.WeaponConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ExportThenApplyListener implements DialogInterface.OnClickListener {
    public final ImportClickListener parent;

    public ExportThenApplyListener(ImportClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A locked intensity with a bound address needs its device to be found, connected and not
        // unbound; otherwise a warning is shown and nothing is exported or applied.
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
                return;
            }
        }

        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        WeaponConfig weaponConfig = client.weaponConfig;
        // Without a loaded weapon config there is nothing to back up, so the click ends silently.
        if (weaponConfig == null) {
            return;
        }
        // The backup is stored under the config name captured when the row was bound. Its title
        // holds the current local time formatted as year-month-day hours:minutes:seconds, and it
        // carries the current config's expiry and locked values.
        boolean backedUp = client.exportConfig(parent.adapter.outerView().context,
                parent.backupName,
                parent.adapter.outerView().context.getString(R.string.auto_backup_intensity, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())),
                parent.adapter.outerView().context.getString(R.string.app_name),
                parent.adapter.outerView().context.getString(R.string.auto_backup_intensity_desc),
                "", weaponConfig.expiry, false,
                false, false, weaponConfig != null ? weaponConfig.locked : false,
                true, true, true, null, null);

        // A failed export blocks the apply, so this button never changes the settings without a
        // backup first.
        if (backedUp) {
            IntensityImportView.IntensityAdapter.applyIntensity(parent.adapter, parent.intensity, parent.selectedWeaponIds, parent.intensityChecked, parent.adjustmentChecked, parent.figureChecked, parent.adapter.seekBar.getProgress() / 100.0f);
        }
    }
}
