/*
 * Keeps a switch in step with the keep-screen-on preference: when the mouse_keep_screen_on key
 * changes, it rereads the value through GameSettings and sets the switch to it, and changes to any
 * other key are ignored.
 */
package com.ixvivel.game.device;

import android.content.SharedPreferences;

import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

public final class KeepScreenOnListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("mouse_keep_screen_on".equals(key)) {
            boolean state = settings.isMouseKeepScreenOn();
            switchButton.setChecked(state);
        }
    }

    public final SwitchButton switchButton;

    public final GameSettings settings;

    public KeepScreenOnListener(SwitchButton button, GameSettings s) {
        switchButton = button;
        settings = s;
    }
}
