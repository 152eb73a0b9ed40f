/*
 * Stores 2 under the battery_optimizations_flag preference when its dialog button is pressed; the
 * dialog and the button index are ignored.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class BatteryOptimizationClickListener implements DialogInterface.OnClickListener {
    public BatteryOptimizationClickListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameSettings settings;
        settings = GameSettings.getInstance();
        app.ui2.ViewUtils.putInt(settings.preferences, "battery_optimizations_flag", 2);
    }
}
