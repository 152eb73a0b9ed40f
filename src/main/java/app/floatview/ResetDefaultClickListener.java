/*
 * Writes back the default detection, crosshair, vibration and mouse settings when the reset is
 * confirmed, then restarts the weapon detector. Database and GameSettings writes are keyed by the
 * target package of the DetectSettingsClickListener reached through this$0, but the
 * shared-preference keys carry no package name. The detector reset, the mini info refresh and
 * hide, and the detector start come last, after every value has been rewritten.
 */
package app.floatview;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;


public final class ResetDefaultClickListener implements DialogInterface.OnClickListener {

    public final ResetConfirmClickListener this$0;

    public ResetDefaultClickListener(ResetConfirmClickListener resetConfirmClickListener) {
        this$0 = resetConfirmClickListener;
    }

    // Restores the default detection, crosshair and mouse settings for the target package
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GameSettings settings = GameSettings.getInstance();
        DbManager db = DbManager.getInstance();
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so later reads in this process see 4.0 straight away.
        settings.preferences.edit().putFloat("detect_rate", 4.0f).apply();
        ResetConfirmClickListener resetConfirmClickListener = this$0;
        DetectSettingsClickListener detectSettingsClickListener = resetConfirmClickListener.detect;
        // Each database setter takes the value first and the package second, except
        // setAutoResolutionLevels, which takes the package first.
        db.setWeaponDetectorFactor(0, detectSettingsClickListener.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener2 = this$0.detect;
        db.setSightFigureDetectorFactor(0, detectSettingsClickListener2.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener3 = this$0.detect;
        db.setSightOnByLongPress(0, detectSettingsClickListener3.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener4 = this$0.detect;
        db.setAutoWeaponCanAutoClick(0, detectSettingsClickListener4.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener5 = this$0.detect;
        db.setShowMarkers(0, detectSettingsClickListener5.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener6 = this$0.detect;
        db.setAutoResolution(0, detectSettingsClickListener6.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener7 = this$0.detect;
        db.setAutoResolutionLevels(detectSettingsClickListener7.targetPackage, "");
        DetectSettingsClickListener detectSettingsClickListener8 = this$0.detect;
        db.setHandMoveFactor(-1, detectSettingsClickListener8.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener9 = this$0.detect;
        db.setMarkerAdjustFactor(-1, detectSettingsClickListener9.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener10 = this$0.detect;
        db.setShowWeaponShape(-1, detectSettingsClickListener10.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener11 = this$0.detect;
        db.setWeaponDetectorSize(-1, detectSettingsClickListener11.targetPackage);
        // putBooleanPref comes from app.ui.ViewUtils and putInt from app.ui2.ViewUtils; both write
        // into the same preferences object as the direct edit calls.
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "sight_chooser", true);
        app.ui2.ViewUtils.putInt(settings.preferences, "sight_chooser_alpha", 75);
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "weapon_vibrate", false);
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "accessory_vibrate", true);
        app.ui2.ViewUtils.putInt(settings.preferences, "vibrate_intensity", 10);
        DetectSettingsClickListener detectSettingsClickListener12 = this$0.detect;
        db.setMiniInfo(7966, detectSettingsClickListener12.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener13 = this$0.detect;
        db.setShowCrosshairs(0, detectSettingsClickListener13.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener14 = this$0.detect;
        db.setCrosshairsX(0, detectSettingsClickListener14.targetPackage);
        DetectSettingsClickListener detectSettingsClickListener15 = this$0.detect;
        db.setCrosshairsY(0, detectSettingsClickListener15.targetPackage);
        // Crosshair size is a float, so it uses a direct edit like detect_rate; the color -1 below
        // is an ARGB int with every bit set, which is opaque white.
        settings.preferences.edit().putFloat("crosshairs_size", 4.0f).apply();
        app.ui2.ViewUtils.putInt(settings.preferences, "crosshairs_color", -1);
        app.ui.ViewUtils.putBooleanPref(settings.preferences, "crosshairs_auto", false);
        app.ui2.ViewUtils.putInt(settings.preferences, "crosshairs_style", 0);
        // The GameSettings calls are static and keyed by package, and the user sensitivity levels
        // take getDefaultSensitivityLevels() rather than a literal.
        GameSettings.setSimulatorQuickPause(this$0.detect.targetPackage, true);
        GameSettings.setGlobalSensitivity(0, this$0.detect.targetPackage);
        GameSettings.setUserSensitivity(this$0.detect.targetPackage, GameSettings.getDefaultSensitivityLevels());
        GameSettings.setSeparateIntensity(this$0.detect.targetPackage, false);
        GameSettings.setAutoResetAccessoryStatus(this$0.detect.targetPackage, false);
        GameSettings.setStopAssistOnSightOff(this$0.detect.targetPackage, false);
        GameSettings.setMouseUpWhenNoMove(this$0.detect.targetPackage, true);
        GameSettings.setMouseUpNoMoveTime(500, this$0.detect.targetPackage);
        GameSettings.setBagRegionMode2(this$0.detect.targetPackage, false);
        GameSettings.setDetectMode2(this$0.detect.targetPackage, false);
        WeaponDetectorClient weaponDetectorClient = this$0.client;
        // The mini info is hidden right after it is refreshed, and startDetector runs last with
        // the client's own detectConfig field.
        weaponDetectorClient.resetDetector();
        OverlayManager overlayManager = this$0.overlay;
        overlayManager.refreshMiniInfo();
        Context context = this$0.detect.owner.context;
        overlayManager.hideMiniInfo();
        weaponDetectorClient.startDetector(weaponDetectorClient.detectConfig);
    }
}
