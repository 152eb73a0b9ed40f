/*
 * Plays short haptic effects through one lazily created instance; no effect plays until a caller
 * assigns vibrator, and both methods share lastVibrateTime, so a pulse from either blocks the
 * other for 250 ms.
 */
package com.ixvivel.game.util;

import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;

import haptics.VibrationPatterns;

public final class VibrationController {
    public static VibrationController instance;
    public Vibrator vibrator = null;
    /**
     * Starts at 0, so the first call passes the 250 ms check once uptime exceeds it.
     */
    public long lastVibrateTime = 0L;
    public final GameSettings settings = GameSettings.getInstance();

    // Vibrates at most once every 250 ms, and only when accessory vibration is enabled.
    public final void vibrateAccessory() {
        if (vibrator != null && SystemClock.uptimeMillis() - lastVibrateTime > 250L && settings.preferences.getBoolean("accessory_vibrate", true) && Build.VERSION.SDK_INT >= 26) {
            // The stored intensity is scaled by 5, so the default of 10 passes 50 to createEffect.
            vibrator.vibrate(VibrationPatterns.createEffect(settings.preferences.getInt("vibrate_intensity", 10) * 5));
            lastVibrateTime = SystemClock.uptimeMillis();
        }
    }

    // Vibrates at most once every 250 ms, regardless of the accessory vibration setting.
    public final void vibrateNow() {
        if (vibrator != null && SystemClock.uptimeMillis() - lastVibrateTime > 250L && Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationPatterns.createEffect((settings.preferences.getInt("vibrate_intensity", 10) * 5)));
            lastVibrateTime = SystemClock.uptimeMillis();
        }
    }

    public static VibrationController getInstance() {
        if (instance == null) {
            instance = new VibrationController();
        }
        return instance;
    }
}
