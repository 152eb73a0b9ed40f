/*
 * Whichever dialog button this is attached to, clicking it stores false under the
 * "driver_mode_remind" key in the preferences held by the given GameSettings.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import app.ui.ViewUtils;

import com.ixvivel.game.util.GameSettings;

public final class DriverModeRemindClickListener implements DialogInterface.OnClickListener{

    public final GameSettings settings;

    public DriverModeRemindClickListener(GameSettings settings){
        this.settings = settings;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewUtils.putBooleanPref(settings.preferences, 
                "driver_mode_remind", false);
    }
}
