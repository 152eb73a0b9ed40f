/*
 * Saves the keep-screen-on switch state under "mouse_keep_screen_on" through the shared
 * preferences helper. It then applies the choice at once by adding or clearing FLAG_KEEP_SCREEN_ON
 * on the window of the fragment's activity.
 */
package com.ixvivel.game.device;

import android.view.WindowManager;

import com.ixvivel.game.util.GameSettings;

import com.suke.widget.SwitchButton;


public final class KeepScreenOnListener2 implements SwitchButton.OnCheckedChangeListener {
    public final DeviceSettingsFragment.ConfigEditor holder;
    public final GameSettings preferences;
    public KeepScreenOnListener2(DeviceSettingsFragment.ConfigEditor holder, GameSettings preferences) {
        this.holder = holder;
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        app.ui.ViewUtils.putBooleanPref(preferences.preferences, "mouse_keep_screen_on", isChecked);

        if (isChecked) {
            holder.fragment.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            holder.fragment.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
