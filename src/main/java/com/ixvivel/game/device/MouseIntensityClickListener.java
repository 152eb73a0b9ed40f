/*
 * Handles three clicks on the mouse intensity editor, chosen by the operation code. Code 0 opens
 * MouseAdjustmentActivity while connected. Code 1 sends a HELLO command to the PC, then swaps the
 * hint for a progress spinner and queues the fragment's hideRunnable. Any other code raises the
 * displayed intensity by one, up to the seek bar's maximum. While connected, it also stores that
 * value as pending in the slot chosen by assistType and colours the text by whether the value
 * matches the PC's.
 */
package com.ixvivel.game.device;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import app.ui.ToastHelper;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MouseIntensityClickListener implements View.OnClickListener {
    public final int operation;
    public final DeviceSettingsFragment.ConfigEditor holder;
    public MouseIntensityClickListener(DeviceSettingsFragment.ConfigEditor holder, int operation) {
        this.operation = operation;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (this.operation) {
            case 0:
                DeviceSettingsFragment f = this.holder.fragment;

                if (f.connection.connected) {
                    Intent intent = new Intent(f.activity, MouseAdjustmentActivity.class);
                    f.activity.startActivity(intent);
                }
                break;
            case 1:
                f = this.holder.fragment;

                PcConnection connection = f.connection;
                // Greet the PC, naming the first device that qualifies
                try {
                    JSONObject hello = new JSONObject();
                    hello.put("cmd", "HELLO");
                    for (Device.DeviceEntry device : (ArrayList<Device.DeviceEntry>) Device.getInstance()
                            .filterEntries(2, false)) {
                        // A device qualifies if it is a mouse or is the one the selector has
                        // chosen; if none does, HELLO is sent without a "name" key.
                        if (device.isMouse() || device.id == f.deviceSelector.getSelectedId()) {
                            hello.put("name", device.config.getDisplayMame());
                            break;
                        }
                    }
                    // JSON or send failures show a short message and skip the spinner below.
                    connection.sendString(hello.toString());
                } catch (Exception e) {
                    ToastHelper.makeToast(f.activity, f.getString(R.string.devtab_pc_send_failed), false).show();
                    break;
                }

                DeviceSettingsFragment.ConfigEditor h = f.configEditor;
                View spinner_wrapper = h.progressView;
                h.hintView.setVisibility(View.INVISIBLE);
                spinner_wrapper.setVisibility(View.VISIBLE);
                // hideRunnable is queued on the fragment's handler to run 5000 ms later.
                f.handler.postDelayed(f.hideRunnable, 5000L);
                break;
            default:
                DeviceSettingsFragment.ConfigEditor c = this.holder;

                final TextView v2 = c.intensityText;
                final SeekBar intensity_bar = c.intensityBar;

                // The value comes from the displayed text, so a non-integer string throws
                // NumberFormatException. With text "10" and max 10, 11 is clamped to 10.
                int progress = Integer.parseInt(v2.getText().toString()) + 1;
                if (progress > intensity_bar.getMax()) {
                    progress = intensity_bar.getMax();
                }
                v2.setText(String.valueOf(progress));

                // The seek bar moves only on API 24 and above; on older versions only the text
                // changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    compat.SeekBarCompat.setProgressCompat(intensity_bar,
                            progress);
                }
                DeviceSettingsFragment f2 = c.fragment;

                if (f2.connection.connected) {
                    boolean isPending = false;
                    // assistType 1 stores the overall intensity, 0 the left value, and any other
                    // value the right.
                    switch (c.assistType) {
                        case 1:
                            c.pendingIntensity = progress;
                            isPending = progress == f2.connection.intensity;
                            break;
                        case 0:
                            c.pendingLeft = progress;
                            isPending = progress == f2.connection.intensityLeft;
                            break;
                        default:
                            c.pendingRight = progress;
                            isPending = progress == f2.connection.intensityRight;
                            break;
                    }

                    // A value equal to the PC's shows orange if the assist view is visible and the
                    // accent colour if not; any other value shows red. For example, with
                    // connection.intensity 7 and progress 8, the text is red.
                    v2.setTextColor(isPending ?
                            (c.assistView.getVisibility() == View.VISIBLE ?
                                    f2.activity.getResources().getColor(R.color.base_color_assist_orange) :
                                    f2.activity.getResources().getColor(R.color.colorAccent))
                            :
                            f2.activity.getResources().getColor(R.color.base_color_assist_red)
                    );
                }
        }
    }
}
