package app.floatview;

import android.content.Context;
import android.content.DialogInterface;

import app.codec.ArrayCodec;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;

/**
 * Commits the pending dialog values, then makes every consumer reload. Most per-game values use
 * gameKey. Crosshair offsets and scope values use currentGameKey.
 */
public final class SaveSettingsClickListener implements DialogInterface.OnClickListener {
    public final DetectSettingsClickListener outer;
    public final WeaponDetectorClient client;
    public final OverlayManager overlay;

    public SaveSettingsClickListener(DetectSettingsClickListener outer, WeaponDetectorClient client, OverlayManager overlay) {
        this.outer = outer;
        this.client = client;
        this.overlay = overlay;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        DetectSettingsClickListener o = outer;
        GameSettings settings = GameSettings.getInstance();
        OverlayManager overlayManager = OverlayManager.getInstance();
        GameConfigStore store = GameConfigStore.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Per-game values are only written while a game profile is active
        if (WeaponDetectorClient.getInstance().hasGameProfile()) {
            store.setWeaponConfig(o.weaponConfig, o.gameKey);
            store.setAccessoryConfig(o.accessoryConfig, o.gameKey);
            store.setScopeConfig(o.scopeConfig, o.gameKey);
            GameConfigStore.getInstance().setAssistEnabled(o.assistEnabled ? 1 : 0, o.gameKey);
            GameConfigStore.getInstance().setRecoilEnabled(o.recoilEnabled ? 1 : 0, o.gameKey);
            GameConfigStore.getInstance().setShowMarkers(o.showMarkers ? 1 : 0, o.gameKey);
            GameConfigStore.getInstance().setMarkerOffset(o.markerOffset, o.gameKey);
            GameConfigStore.getInstance().setMarkerAdjustFactor(o.markerAdjustFactor, o.gameKey);
            GameConfigStore.getInstance().setMarkerFollow(o.markerFollow ? 1 : 0, o.gameKey);
            GameSettings.setAutoResetAccessory(o.gameKey, o.autoResetAccessory);
            GameSettings.setStopAssistOnSightOff(o.gameKey, o.stopAssistOnSightOff);
            GameSettings.setMouseUpWhenNoMove(o.gameKey, o.mouseUpWhenNoMove);
            GameSettings.setSensitivity(o.sensitivity, o.gameKey);
            GameSettings.setSteadyAim(o.gameKey, o.steadyAim);
            GameSettings.setQuickScope(o.gameKey, o.quickScope);
            GameConfigStore.getInstance().setAutoMouseResolution(o.autoMouseResolution ? 1 : 0, o.gameKey);
            // All slots are encoded into a single stored value, so the array length and order must
            // match what reads it back.
            GameConfigStore.getInstance().setMouseResolutions(o.gameKey, new ArrayCodec().encode(o.mouseResolutions));
        }
        // From here on, values are written even when no game profile is active.
        settings.prefs.edit().putFloat("detect_rate", o.detectRate).apply();
        app.ui.ViewUtils.putBooleanPref(settings.prefs, "weapon_vibrate", o.weaponVibrate);
        app.ui.ViewUtils.putBooleanPref(settings.prefs, "accessory_vibrate", o.accessoryVibrate);
        app.ui2.ViewUtils.putInt(settings.prefs, "vibrate_intensity", o.vibrateIntensity);
        String key = o.gameKey;
        boolean flag512 = o.featureFlag512;
        GameConfigStore flagStore = GameConfigStore.getInstance();
        // This is a read-modify-write that keeps every other bit. For example, flags 0x005 with
        // the flag on becomes 0x205, and with it off stays 0x005.
        int flags = flagStore.getFlags(key);
        // Bit 0x200 of the per-game flags holds featureFlag512
        flagStore.setFlags(flag512 ? flags | 0x200 : flags & ~0x200, key);
        // Each call writes its own bit for gameKey. The order of these calls does not matter.
        GameSettings.setFeatureFlag(64, o.gameKey, o.featureFlag64);
        GameSettings.setFeatureFlag(128, o.gameKey, o.featureFlag128);
        GameSettings.setFeatureFlag(1, o.gameKey, o.featureFlag1);
        GameSettings.setFeatureFlag(256, o.gameKey, o.featureFlag256);
        GameSettings.setFeatureFlag(2, o.gameKey, o.featureFlag2);
        GameSettings.setFeatureFlag(4, o.gameKey, o.featureFlag4);
        GameSettings.setFeatureFlag(1024, o.gameKey, o.featureFlag1024);
        GameSettings.setFeatureFlag(8, o.gameKey, o.featureFlag8);
        GameSettings.setFeatureFlag(16, o.gameKey, o.featureFlag16);
        GameSettings.setFeatureFlag(2048, o.gameKey, o.featureFlag2048);
        GameSettings.setFeatureFlag(4096, o.gameKey, o.featureFlag4096);
        GameSettings.setFeatureFlag(8192, o.gameKey, o.featureFlag8192);
        // A changed flag 32 discards the current sight window
        if (o.featureFlag32 != GameSettings.isFeatureFlagSet(32, o.gameKey)) {
            // The new value is stored before the window is dropped. Both manager references are
            // cleared together, so neither points at the removed window.
            GameSettings.setFeatureFlag(32, o.gameKey, o.featureFlag32);
            SightChooserView sightView = overlayManager.sightView;
            if (sightView != null) {
                overlayManager.removeView(sightView);
                overlayManager.sightView = null;
            }
        }
        app.ui.ViewUtils.putBooleanPref(settings.prefs, "sight_chooser", o.sightChooser);
        app.ui2.ViewUtils.putInt(settings.prefs, "sight_chooser_alpha", o.sightChooserAlpha);
        GameConfigStore.getInstance().setShowCrosshairs(o.showCrosshairs ? 1 : 0, o.gameKey);
        app.ui2.ViewUtils.putInt(settings.prefs, "crosshairs_style", o.crosshairsStyle);
        app.ui2.ViewUtils.putInt(settings.prefs, "crosshairs_color", o.crosshairsColor);
        settings.prefs.edit().putFloat("crosshairs_size", o.crosshairsSize).apply();
        // Position and scope values are keyed by currentGameKey, which may differ from gameKey.
        String currentKey = o.currentGameKey;
        GameConfigStore.getInstance().setCrosshairsX(o.crosshairsX, currentKey);
        GameConfigStore.getInstance().setCrosshairsY(o.crosshairsY, currentKey);
        app.ui.ViewUtils.putBooleanPref(settings.prefs, "crosshairs_auto", o.crosshairsAuto);
        GameSettings.setScopeZoom(currentKey, o.scopeZoom);
        GameSettings.setScopeRadius(o.scopeRadius, currentKey);
        GameSettings.setScopeOffsetX(currentKey, o.scopeOffsetX);
        GameSettings.setScopeOffsetY(currentKey, o.scopeOffsetY);
        // Reloads run only after every write, so each consumer reads the saved values.
        overlayManager.reloadSettings();
        overlayManager.updateMarkers();
        deviceInfo.reload();
        deviceInfo.applyGame(currentKey);
        client.reloadSettings();
        overlay.reloadSettings();
        Context context = o.owner.context;
        overlay.refresh();
        // The client's current state is reapplied last, after the overlay has redrawn with the new
        // settings.
        client.applyState(client.state);
    }
}
