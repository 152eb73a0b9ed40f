/*
 * Carries out a confirmed intensity deletion. It asks WeaponDetectorClient to remove the intensity
 * held by the given IntensityDeleteClickListener. Only if that succeeds does it reload the list
 * into that listener's adapter, toggle the adapter's empty view and show a notice naming the
 * removed intensity.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;

public final class DeleteConfirmClickListener
        implements DialogInterface.OnClickListener {

    public final IntensityDeleteClickListener listener;

    public DeleteConfirmClickListener(IntensityDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        if (client.removeIntensity("MOUSE_GAME_PACKAGE_NAME", listener.intensity)) {
            // The adapter gets a fresh array from the client instead of dropping one item locally,
            // so it matches what the client holds after the removal.
            WeaponDetectorClient.Intensity[] intensities = client.getIntensities(
                    "MOUSE_GAME_PACKAGE_NAME");
            listener.adapter.intensities = intensities;
            listener.adapter.notifyDataSetChanged();
            // A null result is treated like an empty one and shows the empty view.
            if (listener.adapter.intensities == null
                    || listener.adapter.intensities.length == 0) {
                listener.adapter.emptyView.setVisibility(View.VISIBLE);
            } else {
                listener.adapter.emptyView.setVisibility(View.GONE);
            }
            Toast deleteNotice = ToastHelper.makeToast(
                    listener.adapter.fragment.activity, listener.adapter.fragment.getString(
                            R.string.intensity_deleted, listener.intensity.name), true);
            deleteNotice.setGravity(Gravity.TOP, 0, 0);
            deleteNotice.show();
        }
    }
}
