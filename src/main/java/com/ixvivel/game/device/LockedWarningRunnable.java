/*
 * Shows a warning dialog with the intensity_locked_warning message and an OK button that only
 * closes it, using the export listener's host context. It builds a dialog, so it must run on the
 * main thread.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;

import com.miracletek.game.R;

public final class LockedWarningRunnable implements Runnable {
    @Override
    public void run() {
        (new AlertDialog.Builder(host.exportListener.hostContext))
            .setTitle(R.string.warning)
            .setMessage(R.string.intensity_locked_warning)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
    }

    public final DeviceSettingsFragment.ConfigEditor.ExportResultCallback host;

    public LockedWarningRunnable(DeviceSettingsFragment.ConfigEditor.ExportResultCallback h) {
        host = h;
    }
}
