/*
 * Runs on the dialog button and copies every pending value from the shared
 * DetectSettingsClickListener into DbManager, GameSettings and the shared preferences that
 * GameSettings holds. Only after all the writes does it ask the overlay, device info and detector
 * client to reload, so each consumer reads the new values. Moving a reload above the writes would
 * leave that consumer on old data. The direct preference edits use apply(), which updates the
 * in-memory values at once, so the reloads see them even before the disk write ends.
 */
package app.floatview;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;

/**
 * Commits the pending dialog values, then makes every consumer reload. Most per-game values use
 * targetPackage. The crosshair offsets use packageName.
 */
public final class SaveSettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds the dialog state being saved; every value written below is read from here.
     */
    public final DetectSettingsClickListener outer;
    public final WeaponDetectorClient client;
    /**
     * Gets its own reloadSettings and refresh calls after the OverlayManager singleton fetched in
     * onClick has reloaded.
     */
    public final OverlayManager overlay;

    public SaveSettingsClickListener(DetectSettingsClickListener outer, WeaponDetectorClient client, OverlayManager overlay) {
        this.outer = outer;
        this.client = client;
        this.overlay = overlay;
    }

    /**
     * The button index is not checked, so any button wired to this listener saves.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        DetectSettingsClickListener o = outer;
        GameSettings settings = GameSettings.getInstance();
        OverlayManager overlayManager = OverlayManager.getInstance();
        DbManager store = DbManager.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The per-game values are keyed by targetPackage, as ResetDefaultClickListener's are.
        String gameKey = o.targetPackage;
        // The weapon and assist values (the dialog's targetPackage rows) are only written while a
        // game profile is active
        if (WeaponDetectorClient.getInstance().hasGameProfile()) {
            store.setWeaponDetectorFactor(o.sensitivity, gameKey);
            store.setSightFigureDetectorFactor(o.sightFigureSensitivity, gameKey);
            store.setWeaponDetectorSize(o.detectSize, gameKey);
            // Booleans are stored in DbManager as 1 for on and 0 for off.
            store.setSightOnByLongPress(o.sightOnByLongPress ? 1 : 0, gameKey);
            store.setAutoWeaponCanAutoClick(o.autoWeaponAutoClick ? 1 : 0, gameKey);
            store.setShowMarkers(o.showMarkers ? 1 : 0, gameKey);
            store.setMarkerAdjustFactor(o.markerAdjustFactor, gameKey);
            store.setHandMoveFactor(o.handMoveFactor, gameKey);
            store.setAutoResolution(o.autoMouseResolution ? 1 : 0, gameKey);
            // The whole mouseResolutions array filled by the ScaledSlot listeners is stored as one
            // Gson JSON string; for example, {400, 0} becomes "[400,0]".
            store.setAutoResolutionLevels(gameKey, new com.google.gson.Gson().toJson(o.mouseResolutions));
            GameSettings.setAutoResetAccessoryStatus(gameKey, o.autoResetAccessory);
            GameSettings.setStopAssistOnSightOff(gameKey, o.stopAssistOnSightOff);
            GameSettings.setMouseUpWhenNoMove(gameKey, o.mouseUpWhenNoMove);
            GameSettings.setMouseUpNoMoveTime(o.mouseUpNoMoveTime, gameKey);
            GameSettings.setDetectMode2(gameKey, o.detectMode2);
            GameSettings.setDetectShape(gameKey, o.detectShape);
        }
        // From here on, the writes run whether or not a game profile exists.
        GameSettings.setSimulatorQuickPause(gameKey, o.simulatorQuickPause);
        GameSettings.setSeparateIntensity(gameKey, o.separateIntensity);
        GameSettings.setGlobalSensitivity(o.gameSensitivityGlobal, gameKey);
        GameSettings.setUserSensitivity(gameKey, o.gameSensitivityUser);
        GameSettings.setBagRegionMode2(gameKey, o.bagRegionMode2);
        // detect_rate and crosshairs_size are global preferences, not keyed by game.
        settings.preferences.edit().putFloat("detect_rate", o.detectRate).apply();
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "weapon_vibrate", o.weaponVibrate);
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "accessory_vibrate", o.accessoryVibrate);
        app.ui2.ViewUtils.putInt(settings.preferences, "vibrate_intensity", o.vibrateIntensity);
        // Each call writes its own mini-info bit for the game (MiniInfoView's bit meanings). The
        // order of these calls does not matter.
        // Bit 512 turns the mini info panel on (read back as showMiniInfo); bit 32 is showFixed.
        GameSettings.setFeatureFlag(512, gameKey, o.showMiniInfo);
        GameSettings.setFeatureFlag(64, gameKey, o.showFps);
        GameSettings.setFeatureFlag(128, gameKey, o.showApm);
        GameSettings.setFeatureFlag(1, gameKey, o.showCpuTemp);
        GameSettings.setFeatureFlag(256, gameKey, o.showBatteryTemp);
        GameSettings.setFeatureFlag(2, gameKey, o.showWeaponName);
        GameSettings.setFeatureFlag(4, gameKey, o.showSightStatus);
        GameSettings.setFeatureFlag(1024, gameKey, o.showAccessoryName);
        GameSettings.setFeatureFlag(8, gameKey, o.showFigureStatus);
        GameSettings.setFeatureFlag(16, gameKey, o.showIntensity);
        GameSettings.setFeatureFlag(2048, gameKey, o.showDetectorStatus);
        GameSettings.setFeatureFlag(4096, gameKey, o.showAutoClickStatus);
        GameSettings.setFeatureFlag(8192, gameKey, o.showBagRegionMode2);
        // A changed flag 32 discards the current sight window
        if (o.showFixed != GameSettings.hasFeatureFlag(32, gameKey)) {
            // The new value is stored before the window is dropped.
            GameSettings.setFeatureFlag(32, gameKey, o.showFixed);
            // A null sightView means no window is showing and nothing is removed. Otherwise the
            // view is detached and the field is cleared so no reference to the old window remains.
            SightChooserView sightView = overlayManager.sightView;
            if (sightView != null) {
                overlayManager.removeView(sightView);
                overlayManager.sightView = null;
            }
        }
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "sight_chooser", o.sightChooser);
        app.ui2.ViewUtils.putInt(settings.preferences, "sight_chooser_alpha", o.sightChooserAlpha);
        // showCrosshairs is kept per game in DbManager, while style, colour and size are global
        // preferences shared by all games.
        store.setShowCrosshairs(o.showCrosshairs ? 1 : 0, gameKey);
        app.ui2.ViewUtils.putInt(settings.preferences, "crosshairs_style", o.crosshairsStyle);
        app.ui2.ViewUtils.putInt(settings.preferences, "crosshairs_color", o.crosshairsColor);
        settings.preferences.edit().putFloat("crosshairs_size", o.crosshairsSize).apply();
        // The crosshair position is keyed by packageName, which may differ from targetPackage.
        String currentKey = o.packageName;
        store.setCrosshairsX(o.crosshairsX, currentKey);
        store.setCrosshairsY(o.crosshairsY, currentKey);
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "crosshairs_auto", o.crosshairsAuto);
        // The overlay manager reloads its settings before its markers are updated.
        overlayManager.reloadSettings();
        overlayManager.updateMarkers();
        deviceInfo.reload();
        // Device info is reloaded first and then switched to packageName, the same key the
        // crosshair offsets were saved under.
        deviceInfo.applyGame(currentKey);
        client.reloadSettings();
        overlay.reloadSettings();
        Context context = o.owner.context;
        overlay.refresh();
        // The client re-applies its current state only after its own reloadSettings call.
        client.applyState(client.state);
    }
}
