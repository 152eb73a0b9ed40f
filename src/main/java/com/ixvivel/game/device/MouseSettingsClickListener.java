/*
 * Handles clicks whose target object depends on the operation code. Codes 0 and 1 work on a
 * ConfigEditor. Code 0 commits the intensity: in default mode it offers share or upload in a
 * dialog, and otherwise it calls applyIntensity(true, true) directly. Code 1 lowers the displayed
 * intensity by one, never below zero, and tracks the pending value and text colour as the
 * increment listener does. Any other code connects the HubClient given as the target.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;

import hub.HubClient;

public final class MouseSettingsClickListener implements View.OnClickListener {
    public final int operation;
    /**
     * Holds a ConfigEditor for codes 0 and 1 and a HubClient for any other code; a target of the
     * wrong type throws ClassCastException on click.
     */
    public final Object target;
    public MouseSettingsClickListener(int operation, Object target) {
        this.operation = operation;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.operation) {
            case 0:
                DeviceSettingsFragment.ConfigEditor c = (DeviceSettingsFragment.ConfigEditor) target;
                DeviceSettingsFragment f = c.fragment;

                if (f.connection.connected) {
                    // Outside default mode no dialog appears and the values are applied at once.
                    if (AppHelper.isDefaultMode()) {
                        new AlertDialog.Builder(f.activity)
                                .setPositiveButton(R.string.intensity_share_s,
                                        new DeviceSettingsFragment.ConfigEditor.ShareClickListener(c))
                                .setNegativeButton(R.string.intensity_upload_s,
                                        new DeviceSettingsFragment.ConfigEditor.UploadClickListener(c))
                                .setNeutralButton(R.string.cancel, null)
                                .show();
                    } else {
                        c.applyIntensity(true, true);
                    }
                }
                break;
            case 1:
                c = (DeviceSettingsFragment.ConfigEditor) target;

                final TextView v2 = c.intensityText;
                final SeekBar intensity_bar = c.intensityBar;

                // The lower bound is fixed at 0 rather than read from the bar: text "0" gives -1,
                // which is clamped to 0.
                int progress = Integer.parseInt(v2.getText().toString()) - 1;
                if (progress < 0) {
                    progress = 0;
                }
                v2.setText(String.valueOf(progress));

                // As with the increment, the seek bar follows only on API 24 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    compat.SeekBarCompat.setProgressCompat(intensity_bar,
                            progress);
                }
                f = c.fragment;

                if (f.connection.connected) {
                    boolean isPending = false;
                    // The pending slot is chosen as in the increment listener: 1 for overall, 0
                    // for left, any other value for right.
                    switch (c.assistType) {
                        case 1:
                            c.pendingIntensity = progress;
                            isPending = progress == f.connection.intensity;
                            break;
                        case 0:
                            c.pendingLeft = progress;
                            isPending = progress == f.connection.intensityLeft;
                            break;
                        default:
                            c.pendingRight = progress;
                            isPending = progress == f.connection.intensityRight;
                            break;
                    }

                    // The colour marks a match with the PC's value, orange or accent depending on
                    // whether the assist view is visible, and red otherwise.
                    v2.setTextColor(isPending ?
                            (c.assistView.getVisibility() == View.VISIBLE ?
                                    f.activity.getResources().getColor(R.color.base_color_assist_orange) :
                                    f.activity.getResources().getColor(R.color.colorAccent))
                            :
                            f.activity.getResources().getColor(R.color.base_color_assist_red)
                    );
                }
                break;
            default:
                // The hub connection starts without any check on the PC connection state.
                HubClient c2 = ((HubClient) target);
                c2.connect();
        }
    }
}
