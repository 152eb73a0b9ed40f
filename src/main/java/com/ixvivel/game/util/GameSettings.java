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

    /** Runs the key mapping in the app itself, without ADB activation. */
    public final boolean isWithoutActivateMode() {
        return preferences.getBoolean("without_activate_mode", false);
    }

    public final void setWithoutActivateMode(boolean enabled) {
        preferences.edit().putBoolean("without_activate_mode", enabled).apply();
    }

    /** The key that toggles the mapping (saved by the device settings screen); "" when none. The
     * name is the same for every device index. */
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

    // The device tab's members.

    /** Keeps the screen on while the PC intensity editor is open. */
    public final boolean isMouseKeepScreenOn() {
        return preferences.getBoolean("mouse_keep_screen_on", false);
    }

    public final int[] getMouseUserSensitivity(String output) {
        return readIntArray("mouse_user_sensitivity_" + output);
    }

    public final int[] getMouseKeyMapping(String output) {
        return readIntArray("mouse_user_key_" + output);
    }

    public final int[] getMouseKeyType(String output) {
        return readIntArray("mouse_user_key_type_" + output);
    }

    private int[] readIntArray(String key) {
        String text = preferences.getString(key, null);
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        int[] values = new com.google.gson.Gson().fromJson(text, int[].class);
        return values == null ? new int[0] : values;
    }

    /** The model picked last, used for a device that has not reported its own name yet. */
    public final void setDeviceNameDefault(String name) {
        preferences.edit().putString("device_name", name).apply();
    }

    public final void setDeviceConnectionDefault(int connection) {
        preferences.edit().putInt("device_connection", connection).apply();
    }

    /** Marks that the bond with this address should be removed (after a firmware upgrade). */
    public final void setShouldRemoveBond(String address, boolean remove) {
        preferences.edit().putBoolean("should_remove_bond_" + address, remove).apply();
    }

    // ---- The overlay's switches. The mode switches of the
    // mapping editor are per game and live in the game row of the config database; the
    // mini-info bits are DbManager.miniInfo.

    private static boolean gameMode(String column, int defaultValue) {
        return app.floatview.DbManager.getInstance().gameFlag(column,
                com.ixvivel.game.floatview.GameConfig.getInstance().currentName, defaultValue) != 0;
    }

    private static void setGameMode(String column, boolean on) {
        app.floatview.DbManager.getInstance().setGameFlag(column, on ? 1 : 0,
                com.ixvivel.game.floatview.GameConfig.getInstance().currentName);
    }

    public static boolean isDriverMode() { return gameMode("driverMode", 0); }
    public static void setDriverMode(boolean on) { setGameMode("driverMode", on); }
    public static boolean isSightMode() { return gameMode("sightMode", 1); }
    public static void setSightMode(boolean on) { setGameMode("sightMode", on); }
    public static boolean isSightSwitcherMode() { return gameMode("sightSwitcherMode", 0); }
    public static void setSightSwitcherMode(boolean on) { setGameMode("sightSwitcherMode", on); }
    public static boolean isReloadMode() { return gameMode("reloadMode", 0); }
    public static void setReloadMode(boolean on) { setGameMode("reloadMode", on); }
    public static boolean isFigureMode() { return gameMode("figureMode", 1); }
    public static void setFigureMode(boolean on) { setGameMode("figureMode", on); }
    public static boolean isMultiFingerMode() { return gameMode("multiFingerMode", 0); }
    public static void setMultiFingerMode(boolean on) { setGameMode("multiFingerMode", on); }
    public static boolean isProbeSightMode() { return gameMode("probeSightMode", 0); }
    public static void setProbeSightMode(boolean on) { setGameMode("probeSightMode", on); }

    public static boolean isSmartDetect(String gameName) {
        return app.floatview.DbManager.getInstance().gameFlag("smartDetect", gameName, 0) != 0;
    }

    public static void setSmartDetect(String gameName, boolean on) {
        app.floatview.DbManager.getInstance().setGameFlag("smartDetect", on ? 1 : 0, gameName);
    }

    /** The weapon icons on V1/V2; -1 (never set) shows them. */
    public static boolean isWeaponShapeShown(String gameName) {
        return app.floatview.DbManager.getInstance().showWeaponShape(gameName) != 0;
    }

    /** A mini-info / detection bit of the game (DbManager.miniInfo, default 7966). */
    public static boolean hasFeatureFlag(int bit, String gameName) {
        return (app.floatview.DbManager.getInstance().miniInfo(gameName) & bit) != 0;
    }

    public static void setFeatureFlag(int bit, String gameName, boolean on) {
        app.floatview.DbManager db = app.floatview.DbManager.getInstance();
        int info = db.miniInfo(gameName);
        db.setMiniInfo(on ? info | bit : info & ~bit, gameName);
    }

    public static boolean isSimpleMappingKey() {
        return getInstance().preferences.getBoolean("simple_mapping_key", false);
    }

    public final boolean isAllowBond() {
        return preferences.getBoolean("allow_bond", false);
    }

    public final boolean isForceSwapXY() {
        return preferences.getBoolean("force_swap_xy", false);
    }

    /** True while the one-time guide with this bit has not been shown yet. */
    public final boolean isStartupGuidePending(int bit) {
        return (preferences.getInt("startup_user_guide", 0) & bit) == 0;
    }

    public final void addStartupUserGuide(int bit) {
        preferences.edit().putInt("startup_user_guide", preferences.getInt("startup_user_guide", 0) | bit).apply();
    }

    // ---- The detection settings of a game (the detection-settings
    // dialog reads them, SaveSettingsClickListener and ResetDefaultClickListener write them).

    private static app.floatview.DbManager db() {
        return app.floatview.DbManager.getInstance();
    }

    private static int[] intArray(String text, int[] defaultValue) {
        if (text == null || text.isEmpty()) return defaultValue;
        int[] values = new com.google.gson.Gson().fromJson(text, int[].class);
        return values == null || values.length < defaultValue.length ? defaultValue : values;
    }

    public static boolean isBagMode() { return gameMode("bagMode", 1); }
    public static boolean canUseSimpleAccessory(String gameName) { return db().gameFlag("simpleAccessoryMode", gameName, 0) != 0; }
    public static boolean isShowMarkers(String gameName) { return db().showMarkers(gameName) != 0; }
    public static boolean isSightOnByLongPress(String gameName) { return db().sightOnByLongPress(gameName) != 0; }
    public static boolean isAutoWeaponCanAutoClick(String gameName) { return db().autoWeaponCanAutoClick(gameName) != 0; }
    public static boolean isShowCrosshairs(String gameName) { return db().showCrosshairs(gameName) != 0; }
    public static int getCrosshairsX(String gameName) { return db().crosshairsX(gameName); }
    public static int getCrosshairsY(String gameName) { return db().crosshairsY(gameName); }
    public static boolean isAutoMouseResolution(String gameName) { return db().autoResolution(gameName) != 0; }

    /** The six CPI levels of the automatic mouse resolution; 800 each until set. */
    public static int[] getMouseResolutions(String gameName) {
        return intArray(db().gameText("autoResolutionLevels", gameName, ""), new int[]{800, 800, 800, 800, 800, 800});
    }

    public static boolean isAutoResetAccessoryStatus(String gameName) { return db().gameFlag("autoResetAccessoryStatus", gameName, 0) != 0; }
    public static void setAutoResetAccessoryStatus(String gameName, boolean on) { db().setGameFlag("autoResetAccessoryStatus", on ? 1 : 0, gameName); }
    public static boolean isStopAssistOnSightOff(String gameName) { return db().gameFlag("stopAssistOnSightOff", gameName, 0) != 0; }
    public static void setStopAssistOnSightOff(String gameName, boolean on) { db().setGameFlag("stopAssistOnSightOff", on ? 1 : 0, gameName); }
    public static boolean isMouseUpWhenNoMove(String gameName) { return db().gameFlag("mouseUpWhenNoMove", gameName, 1) != 0; }
    public static void setMouseUpWhenNoMove(String gameName, boolean on) { db().setGameFlag("mouseUpWhenNoMove", on ? 1 : 0, gameName); }
    public static int getMouseUpNoMoveTime(String gameName) { return db().gameFlag("mouseUpNoMoveTime", gameName, 500); }
    public static void setMouseUpNoMoveTime(int time, String gameName) { db().setGameFlag("mouseUpNoMoveTime", time, gameName); }
    public static boolean isSimulatorQuickPause(String gameName) { return db().gameFlag("simulatorQuickPause", gameName, -1) != 0; }
    public static void setSimulatorQuickPause(String gameName, boolean on) { db().setGameFlag("simulatorQuickPause", on ? 1 : 0, gameName); }
    public static boolean isSeparateIntensity(String gameName) { return db().gameFlag("separateIntensity", gameName, 0) != 0; }
    public static void setSeparateIntensity(String gameName, boolean on) { db().setGameFlag("separateIntensity", on ? 1 : 0, gameName); }
    public static boolean isBagRegionMode2(String gameName) { return db().gameFlag("bagRegionMode2", gameName, 0) != 0; }
    public static void setBagRegionMode2(String gameName, boolean on) { db().setGameFlag("bagRegionMode2", on ? 1 : 0, gameName); }
    public static boolean isDetectMode2(String gameName) { return db().gameFlag("detectMode2", gameName, 0) != 0; }
    public static void setDetectMode2(String gameName, boolean on) { db().setGameFlag("detectMode2", on ? 1 : 0, gameName); }
    public static int getGameSensitivityGlobal(String gameName) { return db().gameFlag("globalSensitivity", gameName, 0); }
    public static void setGlobalSensitivity(int value, String gameName) { db().setGameFlag("globalSensitivity", value, gameName); }

    /** The seven in-game sensitivities; 100 each by default. */
    public static int[] getDefaultSensitivityLevels() {
        return new int[]{100, 100, 100, 100, 100, 100, 100};
    }

    public static int[] getGameSensitivityUser(String gameName) {
        return intArray(db().gameText("userSensitivity", gameName, ""), getDefaultSensitivityLevels());
    }

    public static void setUserSensitivity(String gameName, int[] values) {
        db().setGameText("userSensitivity", new com.google.gson.Gson().toJson(values), gameName);
    }

    /** The detector's shape check of a game; a preference, as the game row has no column for it. */
    public static boolean isDetectShape(String gameName) {
        return getInstance().preferences.getBoolean("detect_shape_" + gameName, false);
    }

    public static void setDetectShape(String gameName, boolean on) {
        getInstance().preferences.edit().putBoolean("detect_shape_" + gameName, on).apply();
    }

    // ---- HUD and joystick switches.

    /** The HUD skips its frequent readings (fps, apm, temperatures) in power saving mode. */
    public static boolean isPowerSavingMode() {
        return getInstance().preferences.getBoolean("power_saving_mode", false);
    }

    /** The click animation of the mouse key of a game (game row column mouseClickAni). */
    public static boolean isMouseClickAnimation(String gameName) {
        return app.floatview.DbManager.getInstance().gameFlag("mouseClickAni", gameName, 1) != 0;
    }

    public static void setMouseClickAnimation(String gameName, boolean on) {
        app.floatview.DbManager.getInstance().setGameFlag("mouseClickAni", on ? 1 : 0, gameName);
    }
}
