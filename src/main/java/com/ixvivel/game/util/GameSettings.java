package com.ixvivel.game.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the shared preferences "ixvivel_pref" (set up by RaApplication) and the
 * getters its callers read. Also known as AppSettings; there is one instance and one set of keys,
 * so a value written under one name is read under the other.
 */
public final class GameSettings {
    private static GameSettings instance;

    public Context context = null;
    public SharedPreferences preferences = null;
    public final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                }
            };

    /** The web service's base (scheme and host, no trailing slash) when nothing overrides it. */
    public static final String DEFAULT_BASE_URL = "https://www.gameapi.example";
    /** System property that overrides the base, e.g. -Dixvivel.base_url=http://127.0.0.1:8089 */
    public static final String BASE_URL_PROPERTY = "ixvivel.base_url";

    public static synchronized GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * The one base of every URL the app builds or requests: the system property
     * "ixvivel.base_url", else the pref "base_url", else DEFAULT_BASE_URL.
     */
    public final String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if ((base == null || base.isEmpty()) && preferences != null) {
            base = preferences.getString("base_url", null);
        }
        if (base == null || base.isEmpty()) {
            base = DEFAULT_BASE_URL;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Distribution channel sent as "c=" in every request; the server may change it (verify.php). */
    public final int getChannel() {
        return AccountManager.getInstance().channel;
    }

    /** The device model name used for a device that has not reported its own name yet. */
    public final String getDeviceName() {
        return preferences.getString("device_name", "");
    }

    public final boolean usePublicStorageOnAndroidData() {
        return preferences.getBoolean("public_storage_on_android_data", false);
    }

    public final boolean isAllowUpgrade() {
        return preferences.getBoolean("allow_upgrade", true);
    }

    public final boolean isCoolerStatus() {
        return preferences.getBoolean("cooler_status", false);
    }

    public final int getCoolerUserColor() {
        return preferences.getInt("cooler_user_color", 0xFFFFFFFF);
    }

    public final int getCoolerFanSpeed() {
        return preferences.getInt("cooler_fan_speed", 0);
    }

    public final int getCoolerLightMode() {
        return preferences.getInt("cooler_light_mode", 0);
    }

    /** Runs the key mapping in the app itself, without ADB activation (added by the device helper). */
    public final boolean isWithoutActivateMode() {
        return preferences.getBoolean("without_activate_mode", false);
    }

    public final void setWithoutActivateMode(boolean enabled) {
        preferences.edit().putBoolean("without_activate_mode", enabled).apply();
    }

    /** The key that toggles the mapping (saved by the device settings screen); "" when none. The
     * name is the same for every device index (added by the devscreens helper). */
    public final String getQuickKeyName(int deviceIndex) {
        return preferences.getString("quick_key_name", "");
    }

    public final boolean isShowSimulator() {
        return preferences.getBoolean("show_simulator", false);
    }

    /** Simulator key alpha in percent. */
    public final float getSimulatorAlpha() {
        return preferences.getFloat("simulator_alpha", 50f);
    }

    /** Simulator key size packed as PackedDimension does; a 40 dp circle by default. */
    public final int getSimulatorSize() {
        return preferences.getInt("simulator_size", 40);
    }

    public final void setSimulatorSize(int size) {
        preferences.edit().putInt("simulator_size", size).apply();
    }
}
