/*
 * Handles a click on the intensity panel, choosing its action by an operation code fixed when the
 * listener is built. Code 0 compares the editor's pending intensity, left and right values with
 * the values last held on the PC connection, and sends a SET_INTENSITY JSON command if any of them
 * differs. Any other code hands off to the editor's applyIntensity(false, false). Neither path
 * does anything while the connection is not connected.
 */
package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.util.PcConnection;

import org.json.JSONObject;

public final class IntensityUploadClickListener implements View.OnClickListener {
    public final int operation;
    public final DeviceSettingsFragment.ConfigEditor holder;
    public IntensityUploadClickListener(DeviceSettingsFragment.ConfigEditor holder, int operation) {
        this.operation = operation;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (this.operation) {
            case 0:
                PcConnection c = this.holder.fragment.connection;

                if (c.connected) {
                    int i = this.holder.pendingIntensity;
                    // A send happens only when at least one of the three values changed: pending
                    // 5/3/3 against connection 5/3/4 sends, but 5/3/3 against 5/3/3 does not.
                    if (i != c.intensity ||
                            this.holder.pendingLeft != c.intensityLeft ||
                            this.holder.pendingRight != c.intensityRight) {
                        int id = c.weaponId;
                        int l = this.holder.pendingLeft;
                        int r = this.holder.pendingRight;

                        // Exceptions from building or sending the command are swallowed, so a
                        // failure leaves the click with no visible effect.
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("cmd", "SET_INTENSITY");
                            ret.put("id", id);
                            ret.put("intensity", i);
                            ret.put("intensity_left", l);
                            ret.put("intensity_right", r);

                            c.sendString(ret.toString());
                        } catch (Exception exception) {
                        }
                    }
                }
                break;
            default:
                DeviceSettingsFragment f = this.holder.fragment;

                if (f.connection.connected) {
                    this.holder.applyIntensity(false, false);
                }
        }
    }
}
