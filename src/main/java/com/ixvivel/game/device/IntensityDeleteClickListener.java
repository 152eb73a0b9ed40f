/*
 * Shows a dark-themed confirmation dialog before an intensity entry from the adapter's list is
 * deleted. Confirming goes to DeleteConfirmClickListener, which is built around this object;
 * cancel only closes the dialog.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;

public final class IntensityDeleteClickListener
        implements View.OnClickListener {

    public final DeviceSettingsFragment.IntensityPage.IntensityAdapter adapter;
    public final WeaponDetectorClient.Intensity intensity;

    public IntensityDeleteClickListener(DeviceSettingsFragment.IntensityPage.IntensityAdapter adapter,
            WeaponDetectorClient.Intensity intensity) {
        this.adapter = adapter;
        this.intensity = intensity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(
                adapter.fragment.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.intensity_delete_confirm)
                .setPositiveButton(R.string.delete_config, new DeleteConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getWindow may return null, hence the check; clearing FLAG_DIM_BEHIND leaves the screen
        // behind the dialog undimmed.
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The show listener is attached before show so the button colors are applied as the dialog
        // appears.
        dialog.setOnShowListener(new DeleteDialogShowListener(this, dialog));
        dialog.show();
    }
}
