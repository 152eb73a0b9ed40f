/*
 * Shows a confirmation dialog when a bound row's unbind button is tapped. Accepting hands this
 * listener to UnbindConfirmListener, which reads the adapter's activity and the stored device
 * through it to send the unbind request. Cancel only closes the dialog.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;

public final class UnbindClickListener implements View.OnClickListener {

    public final BoundDevicesActivity.DeviceAdapter adapter;
    public final AccountManager.BoundDevice boundDevice;

    public UnbindClickListener(BoundDevicesActivity.DeviceAdapter adapter, AccountManager.BoundDevice boundDevice) {
        this.adapter = adapter;
        this.boundDevice = boundDevice;
    }

    public void onClick(View view) {
        // The dialog is built on the adapter's owning activity, so it opens over the device list
        // screen.
        BoundDevicesActivity activity = ((BoundDevicesActivity.DeviceAdapter) adapter).activity;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.unbind_confirm)
                .setPositiveButton(R.string.unbind, new UnbindConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
