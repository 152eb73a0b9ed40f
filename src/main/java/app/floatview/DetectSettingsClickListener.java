/*
 * Opens a per-game detection settings dialog when the attached view is clicked. Each stored value
 * is loaded into a field of this listener, forced into its valid range and bound to a slider,
 * switch, checkbox or radio group. Every control listener, plus the save, reset and show
 * listeners, receives this instance, so the public fields are the state they share with the
 * dialog. onClick first copies packageName and category into targetPackage and weaponType, and
 * sensitivity() and most per-game loads key on those copies. Rows the current device, mode or
 * category cannot use are hidden with View.GONE (8), and the overlay is suspended while the dialog
 * is built.
 */
package app.floatview;

import app.settings.BaseOverlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.Iterator;

import input.protocol.GamePackageRegistry;

/**
 * Click handler that holds one game's settings while its dialog is open; one instance serves one
 * package and category pair.
 */
public final class DetectSettingsClickListener
        implements
        View.OnClickListener {
    /**
     * Fixed at construction; onClick copies it into targetPackage, and the crosshairs, mini info
     * and sensitivity-global loads read it directly.
     */
    public final String packageName;
    /**
     * Category passed in at construction; it is copied into weaponType and is also what the client
     * capability checks and the final game sensitivity visibility check receive.
     */
    public final int category;
    public boolean showIntensity;
    public final BaseOverlay owner;
    public boolean sightOnByLongPress;
    public boolean showWeaponName;
    /**
     * Kept in 0..100; out-of-range stored values become 25.
     */
    public int handMoveFactor;
    public boolean detectMode2,
            autoWeaponAutoClick;
    public boolean stopAssistOnSightOff,
            accessoryVibrate;
    public boolean autoResetAccessory,
            showFixed,
            showApm;
    public String targetPackage;
    public boolean showAutoClickStatus,
            sightChooser,
            showFigureStatus;
    /**
     * Kept in 250..1000; out-of-range stored values become 500.
     */
    public int mouseUpNoMoveTime;
    /**
     * Kept in 2.0..15.0; out-of-range stored values become 8.5.
     */
    public float crosshairsSize;
    public boolean showFps;
    public int sightFigureSensitivity,
            crosshairsStyle;
    public boolean showSightStatus,
            showAccessoryName,
            showMarkers;
    public boolean showDetectorStatus;
    /**
     * crosshairsColor is a packed ARGB int compared against the nine swatches; weaponType is
     * null-equivalent 0 until onClick runs.
     */
    public int weaponType,
            crosshairsColor,
            sightChooserAlpha;
    public int gameSensitivityGlobal,
            vibrateIntensity,
            sensitivity,
            crosshairsX,
            crosshairsY,
            markerAdjustFactor;
    /**
     * Kept in 50..150; out-of-range stored values become 100.
     */
    public int detectSize;
    public boolean showCrosshairs,
            showCpuTemp;
    public boolean showBatteryTemp;
    public boolean separateIntensity;
    public boolean simulatorQuickPause;
    /**
     * Read per package; onClick indexes entries 0 through 6, so at least seven values must come
     * back.
     */
    public int[] gameSensitivityUser;
    public boolean crosshairsAuto;
    /**
     * Kept in 1.0..10.0; out-of-range stored values become 10.0 rather than the 4.0 preference
     * default.
     */
    public float detectRate;
    public boolean showMiniInfo;
    public boolean bagRegionMode2;
    public boolean autoMouseResolution,
            weaponVibrate;
    /**
     * Read per package; when a mouse config exists onClick indexes entries 0 through 5.
     */
    public int[] mouseResolutions;
    public boolean showBagRegionMode2,
            mouseUpWhenNoMove,
            detectShape;

    /**
     * Enables or disables just the seven mini info controls named here as a group, following the
     * show-mini-info switch; the apm, battery temperature, accessory name, detector status,
     * auto-click status and bag-region boxes are not touched by this call.
     */
    public static void setMiniInfoEnabled(View view, boolean bl) {
        view.findViewById(R.id.mini_info_fps).setEnabled(bl);
        view.findViewById(R.id.mini_info_cpu_temp).setEnabled(bl);
        view.findViewById(R.id.mini_info_weapon_name).setEnabled(bl);
        view.findViewById(R.id.mini_info_sight_status).setEnabled(bl);
        view.findViewById(R.id.mini_info_figure_status).setEnabled(bl);
        view.findViewById(R.id.mini_info_intensity).setEnabled(bl);
        view.findViewById(R.id.mini_info_fixed).setEnabled(bl);
    }

    /** The sensitivity the dialog shows for a package and category, which packet 15 sends too. */
    public static int sensitivity(String targetPackage, int weaponType) {
        // A stored factor of 0 is treated as unset and replaced by a per-type default before the
        // range check.
        int sensitivity = DbManager.getInstance().weaponDetectorFactor(targetPackage);
        // nothing stored yet: pick a default for the game type
        if (sensitivity == 0) {
            // Types accepted by isPubgGroupB and type 2 default to 965; types 8, 9, 27 and those
            // accepted by isApexLegends default to 850; any other type keeps 0 and is caught by
            // the range check below.
            if (!GamePackageRegistry.isPubgGroupB(weaponType) && weaponType != 2) {
                int type = weaponType;
                if (type == 8 || type == 9 || GamePackageRegistry.isApexLegends(type) || 27 == weaponType) {
                    sensitivity = 850;
                }
            } else {
                sensitivity = 965;
            }
        }
        // Anything outside 800..985 becomes 892; for example an unset value for an unlisted type
        // goes 0 → 892, while type 8 goes 0 → 850 and passes.
        if (sensitivity < 800 || sensitivity > 985) {
            sensitivity = 892;
        }
        return sensitivity;
    }

    @Override
    public final void onClick(View clickedView) {
        // The three singletons are fetched once and reused through the build, the show and the
        // final sizing.
        OverlayManager overlay = OverlayManager.getInstance();
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The overlay stays suspended until the dialog is shown and sized, and resumeOverlay at
        // the end undoes this.
        overlay.suspendOverlay();
        BaseOverlay panel = this.owner;
        // Save and reset both get this instance with the client and overlay; cancel has no
        // listener and simply dismisses.
        AlertDialog dialog = new AlertDialog.Builder(panel.context).setTitle(R.string.detect_settings).setPositiveButton(R.string.save, new SaveSettingsClickListener(this, client, overlay)).setNegativeButton(android.R.string.cancel, null).setNeutralButton(R.string.reset_default, new ResetConfirmClickListener(this, client, overlay)).setCancelable(true).create();
        Window window = dialog.getWindow();
        // All content is built only when the dialog has a window, because its type must be set
        // before the view is attached and shown.
        if (window != null) {
            // Gives the dialog the overlay's window type so it can appear from a non-activity
            // context such as the overlay panel.
            window.setType(OverlayManager.getWindowType());
            Context context = panel.context;
            View view = LayoutInflater.from(context).inflate(R.layout.detect_settings, null);
            dialog.setView(view, 0, 0, 0, 0);
            GameSettings gameSettings = GameSettings.getInstance();
            // Global preference, not per package; 4.0 is the default when nothing is stored.
            this.detectRate = gameSettings.preferences.getFloat("detect_rate", 4.0f);
            if (this.detectRate < 1.0f || this.detectRate > 10.0f) {
                this.detectRate = 10.0f;
            }
            // The slider runs 0..90 with position rate×10−10, so each step is a tenth: 4.0 → 30,
            // 1.0 → 0, 10.0 → 90.
            new SeekBarRow(view.findViewById(R.id.detect_rate_seekbar), 0, 90, (int)(this.detectRate * 10.0f - 10.0f), 0, new ScaledTenthSliderListener(this));
            // Every later per-package lookup that uses targetPackage or weaponType depends on
            // these two copies being made first.
            this.targetPackage = this.packageName;
            this.weaponType = this.category;
            this.sensitivity = sensitivity(this.targetPackage, this.weaponType);
            // Slider 0..185 offset by 800 covers the whole 800..985 range; for example 892 sits at
            // 92.
            new SeekBarRow(view.findViewById(R.id.sensitivity_seekbar), 0, 185, this.sensitivity - 800, 0, new ScaledSliderListener(this));
            this.sightFigureSensitivity = DbManager.getInstance().sightFigureDetectorFactor(this.targetPackage);
            // A stored 0 means unset: both PUBG group flags give 90, group B alone gives 95, type
            // 2 gives 50, types 8 and 9 give 40, isApexLegends types give 95, types 26 and 27 give
            // 60, and any other type keeps 0 for the range check.
            if (this.sightFigureSensitivity == 0) {
                if (GamePackageRegistry.isPubgGroupB(this.weaponType)) {
                    if (GamePackageRegistry.isPubgGroupA(this.weaponType)) {
                        this.sightFigureSensitivity = 90;
                    } else {
                        this.sightFigureSensitivity = 95;
                    }
                } else {
                    int type = this.weaponType;
                    if (type == 2) {
                        this.sightFigureSensitivity = 50;
                    } else if (type == 8 || type == 9) {
                        this.sightFigureSensitivity = 40;
                    } else if (!GamePackageRegistry.isApexLegends(type)) {
                        type = this.weaponType;
                        if (type == 26 || type == 27) {
                            this.sightFigureSensitivity = 60;
                        }
                    } else {
                        this.sightFigureSensitivity = 95;
                    }
                }
            }
            // Outside 10..100 becomes 55, which is also where an unlisted type's 0 ends up.
            if (this.sightFigureSensitivity < 10 || this.sightFigureSensitivity > 100) {
                this.sightFigureSensitivity = 55;
            }
            // Slider 0..90 offset by 10 maps to 10..100; 55 sits at 45.
            new SeekBarRow(view.findViewById(R.id.sight_figure_sensitivity_seekbar), 0, 90, this.sightFigureSensitivity - 10, 0, new HundredthSliderListener(this));
            this.detectShape = GameSettings.getInstance().isDetectShape(this.targetPackage);
            SwitchButton detectShapeSwitch = (SwitchButton)view.findViewById(R.id.checkbox_detect_shape);
            // The listener is attached before setChecked, so the initial check already goes
            // through it; the same order is kept for every switch and checkbox below.
            detectShapeSwitch.setOnCheckedChangeListener(new SwitchSecondaryListener(this));
            detectShapeSwitch.setChecked(this.detectShape);
            String string = this.targetPackage;
            HashMap lockTable = GamePackageRegistry.packageIds;
            // For this one package the switch still shows its stored state but cannot be changed;
            // detect mode 2 below gets the same treatment.
            if ("com.tencent.tmgp.gnyx".equals(string)) {
                detectShapeSwitch.setEnabled(false);
            }
            // Both summaries format the same client value, getSummaryArg(3), into their string
            // resources.
            Resources resources = context.getResources();
            ((TextView)view.findViewById(R.id.tv_detect_shape_summary)).setText(resources.getString(R.string.device_settings_detect_shape_summary, client.getSummaryArg(3)));
            this.detectMode2 = GameSettings.getInstance().isDetectMode2(this.targetPackage);
            SwitchButton detectMode2Switch = (SwitchButton)view.findViewById(R.id.checkbox_detect_mode2);
            detectMode2Switch.setOnCheckedChangeListener(new SwitchMirrorListener(this));
            detectMode2Switch.setChecked(this.detectMode2);
            if ("com.tencent.tmgp.gnyx".equals(this.targetPackage)) {
                detectMode2Switch.setEnabled(false);
            }
            ((TextView)view.findViewById(R.id.tv_detect_mode2_summary)).setText(resources.getString(R.string.device_settings_detect_mode2_summary, client.getSummaryArg(3)));
            // Read with -1 as its first argument; values outside 50..150 fall back to 100.
            this.detectSize = DbManager.getInstance().weaponDetectorSize(-1, this.targetPackage);
            if (this.detectSize < 50 || this.detectSize > 150) {
                this.detectSize = 100;
            }
            // Slider 0..100 offset by 50 maps to 50..150; the default 100 sits at 50.
            new SeekBarRow(view.findViewById(R.id.detect_size_seekbar), 0, 100, this.detectSize - 50, 0, new OffsetSliderListener(this));
            // Each of the next six per-package switches follows one pattern: load the flag into
            // its field, attach a listener holding this instance, then set the switch from the
            // field.
            this.sightOnByLongPress = GameSettings.getInstance().isSightOnByLongPress(this.targetPackage);
            SwitchButton longPressSwitch = (SwitchButton)view.findViewById(R.id.checkbox_sight_on_by_long_press);
            longPressSwitch.setOnCheckedChangeListener(new SwitchAltFlagListener(this));
            longPressSwitch.setChecked(this.sightOnByLongPress);
            this.autoWeaponAutoClick = GameSettings.isAutoWeaponCanAutoClick(this.targetPackage);
            SwitchButton autoClickSwitch = (SwitchButton)view.findViewById(R.id.checkbox_auto_weapon_can_auto_click);
            autoClickSwitch.setOnCheckedChangeListener(new SwitchAuxListener(this));
            autoClickSwitch.setChecked(this.autoWeaponAutoClick);
            this.autoResetAccessory = GameSettings.getInstance().isAutoResetAccessoryStatus(this.targetPackage);
            SwitchButton autoResetSwitch = (SwitchButton)view.findViewById(R.id.checkbox_auto_reset_accessory_status);
            autoResetSwitch.setOnCheckedChangeListener(new ToggleThirdListener(this));
            autoResetSwitch.setChecked(this.autoResetAccessory);
            this.stopAssistOnSightOff = GameSettings.getInstance().isStopAssistOnSightOff(this.targetPackage);
            SwitchButton stopAssistSwitch = (SwitchButton)view.findViewById(R.id.checkbox_stop_assist_on_sight_off);
            stopAssistSwitch.setOnCheckedChangeListener(new ToggleSecondListener(this));
            stopAssistSwitch.setChecked(this.stopAssistOnSightOff);
            this.showMarkers = GameSettings.getInstance().isShowMarkers(this.targetPackage);
            SwitchButton markersSwitch = (SwitchButton)view.findViewById(R.id.checkbox_show_markers);
            markersSwitch.setOnCheckedChangeListener(new ToggleForListener(this));
            markersSwitch.setChecked(this.showMarkers);
            this.autoMouseResolution = GameSettings.getInstance().isAutoMouseResolution(this.targetPackage);
            SwitchButton mouseResolutionSwitch = (SwitchButton)view.findViewById(R.id.checkbox_auto_mouse_resolution);
            mouseResolutionSwitch.setOnCheckedChangeListener(new ToggleNewListener(this));
            mouseResolutionSwitch.setChecked(this.autoMouseResolution);
            // Loaded before the mouse check so the fields are filled even when no mouse config
            // exists and the sliders are skipped.
            this.mouseResolutions = GameSettings.getInstance().getMouseResolutions(this.targetPackage);
            Device.DeviceConfig[] configs = Device.getInstance().configs;
            Device.DeviceConfig mouseConfig = null;
            // Only the first config reporting isMouse is used; with none, the six resolution
            // sliders are never created.
            for (Device.DeviceConfig config : configs) {
                if (config.isMouse()) {
                    mouseConfig = config;
                    break;
                }
            }
            if (mouseConfig != null) {
                int[] cpiRange = mouseConfig.getCpiRange();
                int cpiStep = mouseConfig.getCpiStep();
                // Each slider range is the CPI range in steps, with the minimum one step lower;
                // for a range of 400..16000 in steps of 100 that gives 3..160, and 1600 sits at
                // 16. Integer division drops any remainder.
                new SeekBarRow(view.findViewById(R.id.seekbar_auto_mouse_resolution_1), cpiRange[0] / cpiStep - 1, cpiRange[1] / cpiStep, this.mouseResolutions[0] / cpiStep, 0, new ScaledSlot0Listener(this, cpiRange, cpiStep));
                new SeekBarRow(view.findViewById(R.id.seekbar_auto_mouse_resolution_2), cpiRange[0] / cpiStep - 1, cpiRange[1] / cpiStep, this.mouseResolutions[1] / cpiStep, 0, new ScaledSlot1Listener(this, cpiRange, cpiStep));
                new SeekBarRow(view.findViewById(R.id.seekbar_auto_mouse_resolution_3), cpiRange[0] / cpiStep - 1, cpiRange[1] / cpiStep, this.mouseResolutions[2] / cpiStep, 0, new ScaledSlot2Listener(this, cpiRange, cpiStep));
                new SeekBarRow(view.findViewById(R.id.seekbar_auto_mouse_resolution_4), cpiRange[0] / cpiStep - 1, cpiRange[1] / cpiStep, this.mouseResolutions[3] / cpiStep, 0, new ScaledSlot3Listener(this, cpiRange, cpiStep));
                // The slider ids end in 1, 2, 3, 4, 6 and 8 while the array indices run 0 to 5, so
                // the fifth and sixth sliders pair _6 with index 4 and _8 with index 5.
                new SeekBarRow(view.findViewById(R.id.seekbar_auto_mouse_resolution_6), cpiRange[0] / cpiStep - 1, cpiRange[1] / cpiStep, this.mouseResolutions[4] / cpiStep, 0, new ScaledSlot4Listener(this, cpiRange, cpiStep));
                new SeekBarRow(view.findViewById(R.id.seekbar_auto_mouse_resolution_8), cpiRange[0] / cpiStep - 1, cpiRange[1] / cpiStep, this.mouseResolutions[5] / cpiStep, 0, new ScaledSlot5Listener(this, cpiRange, cpiStep));
            }
            // Stops at the first device entry whose id Device reports connected; if the iterator
            // is empty, connected stays false.
            Iterator entries = androidx.activity.result.DebugUtils.deviceIterator(2, false);
            boolean connected = false;
            while (entries.hasNext()) {
                if (Device.getInstance().isStateConnected(((Device.DeviceEntry)entries.next()).id)) {
                    connected = true;
                    break;
                }
            }
            // With no connected entry the whole auto mouse resolution block is hidden, even though
            // its sliders may already have been built.
            if (!connected) {
                view.findViewById(R.id.ll_auto_mouse_resolution).setVisibility(8);
            }
            this.handMoveFactor = DbManager.getInstance().handMoveFactor(this.targetPackage);
            if (this.handMoveFactor < 0 || this.handMoveFactor > 100) {
                this.handMoveFactor = 25;
            }
            // Slider 0..100 uses the factor directly with no offset.
            new SeekBarRow(view.findViewById(R.id.hand_move_factor_seekbar), 0, 100, this.handMoveFactor, 0, new SliderTextListener(this));
            this.mouseUpWhenNoMove = GameSettings.getInstance().isMouseUpWhenNoMove(this.targetPackage);
            SwitchButton mouseUpSwitch = (SwitchButton)view.findViewById(R.id.checkbox_mouse_up_when_no_move);
            mouseUpSwitch.setOnCheckedChangeListener(new ToggleOneListener(this));
            mouseUpSwitch.setChecked(this.mouseUpWhenNoMove);
            this.mouseUpNoMoveTime = GameSettings.getInstance().getMouseUpNoMoveTime(this.targetPackage);
            if (this.mouseUpNoMoveTime < 250 || this.mouseUpNoMoveTime > 1000) {
                this.mouseUpNoMoveTime = 500;
            }
            // Here the slider range equals the value range 250..1000, so the stored time is passed
            // through unchanged.
            new SeekBarRow(view.findViewById(R.id.mouse_up_no_move_time_seekbar), 250, 1000, this.mouseUpNoMoveTime, 0, new IntValueListener(this));
            this.markerAdjustFactor = DbManager.getInstance().markerAdjustFactor(this.targetPackage);
            if (this.markerAdjustFactor < 50 || this.markerAdjustFactor > 150) {
                this.markerAdjustFactor = 100;
            }
            // Same direct mapping, 50..150, with 100 as the fallback.
            new SeekBarRow(view.findViewById(R.id.marker_adjust_factor_seekbar), 50, 150, this.markerAdjustFactor, 0, new ScaleHundredListener(this));
            // Vibration settings are global preferences, unlike the per-package flags above;
            // accessory vibrate defaults to on.
            this.weaponVibrate = gameSettings.preferences.getBoolean("weapon_vibrate", false);
            this.accessoryVibrate = gameSettings.preferences.getBoolean("accessory_vibrate", true);
            this.vibrateIntensity = gameSettings.preferences.getInt("vibrate_intensity", 10);
            SwitchButton weaponVibrateSwitch = (SwitchButton)view.findViewById(R.id.checkbox_weapon_vibrate);
            weaponVibrateSwitch.setOnCheckedChangeListener(new SwitchListener(this));
            weaponVibrateSwitch.setChecked(this.weaponVibrate);
            SwitchButton accessoryVibrateSwitch = (SwitchButton)view.findViewById(R.id.checkbox_accessory_vibrate);
            accessoryVibrateSwitch.setOnCheckedChangeListener(new ToggleFourListener(this));
            accessoryVibrateSwitch.setChecked(this.accessoryVibrate);
            // The accessory vibrate row is hidden for categories the client does not support,
            // while its switch stays bound.
            if (!client.supportsAccessoryVibrate(this.category)) {
                view.findViewById(R.id.ll_checkbox_accessory_vibrate).setVisibility(8);
            }
            // Outside 1..20 becomes 10; slider 0..19 offset by 1 maps back, so 10 sits at 9.
            if (this.vibrateIntensity < 1 || this.vibrateIntensity > 20) {
                this.vibrateIntensity = 10;
            }
            new SeekBarRow(view.findViewById(R.id.vibrate_seekbar), 0, 19, this.vibrateIntensity - 1, 0, new OffsetOneListener(this));
            // Crosshair visibility and position are read per packageName, while style, size, color
            // and auto are global preferences.
            this.showCrosshairs = GameSettings.isShowCrosshairs(this.packageName);
            this.crosshairsStyle = gameSettings.preferences.getInt("crosshairs_style", 0);
            this.crosshairsSize = gameSettings.preferences.getFloat("crosshairs_size", 4.0f);
            // The default -1 is 0xFFFFFFFF, the same int as the first swatch #FFFFFF, so an unset
            // color selects white.
            this.crosshairsColor = gameSettings.preferences.getInt("crosshairs_color", -1);
            this.crosshairsAuto = gameSettings.preferences.getBoolean("crosshairs_auto", false);
            this.crosshairsX = GameSettings.getCrosshairsX(this.packageName);
            this.crosshairsY = GameSettings.getCrosshairsY(this.packageName);
            CrossHairsView crossHairsView = (CrossHairsView)view.findViewById(R.id.crosshairs);
            SwitchButton showCrosshairsSwitch = (SwitchButton)view.findViewById(R.id.checkbox_show_crosshairs);
            SwitchButton crosshairsAutoSwitch = (SwitchButton)view.findViewById(R.id.checkbox_crosshairs_auto);
            // Styles 0, 1 and 2 check the circle, line and arc buttons; any other stored style
            // leaves no button checked.
            if (this.crosshairsStyle == 0) {
                ((RadioButton)view.findViewById(R.id.crosshairs_style_circle)).setChecked(true);
            } else if (this.crosshairsStyle == 1) {
                ((RadioButton)view.findViewById(R.id.crosshairs_style_line)).setChecked(true);
            } else if (this.crosshairsStyle == 2) {
                ((RadioButton)view.findViewById(R.id.crosshairs_style_arc)).setChecked(true);
            }
            ((RadioGroup)view.findViewById(R.id.crosshairs_style)).setOnCheckedChangeListener(new CrosshairStyleChangeListener(this, crossHairsView));
            if (this.crosshairsSize < 2.0f || this.crosshairsSize > 15.0f) {
                this.crosshairsSize = 8.5f;
            }
            // Slider 0..130 with position size×10−20 covers 2.0..15.0 in tenths; 8.5 → 65.
            SeekBarRow seekBarRow = new SeekBarRow(view.findViewById(R.id.crosshairs_size_seekbar), 0, 130, (int)(this.crosshairsSize * 10.0f - 20.0f), 0, new CrosshairSizeListener(this, crossHairsView));
            // Size, X, Y and the auto switch start enabled only when crosshairs are shown; the
            // show switch's listener below receives all four.
            seekBarRow.enableControls(this.showCrosshairs);
            // Nine fixed swatch colors; their order is the index the loop below matches and the
            // one passed to each swatch's click listener.
            int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#C93529"), Color.parseColor("#E5D655"), Color.parseColor("#4DAB33"), Color.parseColor("#56BCD3"), Color.parseColor("#438AD8"), Color.parseColor("#C93DD1"), Color.parseColor("#EA6B89"), Color.parseColor("#000000")};
            int index;
            // Scans until the first exact match; index reaches 9 only when the stored color equals
            // none of the swatches.
            for (index = 0; index < 9 && colors[index] != this.crosshairsColor; ++index) {
            }
            // unknown stored color falls back to the first swatch
            int selected = index >= 9 ? 0 : index;
            LinearLayout colorLayout = (LinearLayout)view.findViewById(R.id.ll_crosshairs_color);
            // One click listener per child of the color row, each holding the swatch array, its
            // own index, the preview and the row.
            for (int i = 0; i < colorLayout.getChildCount(); ++i) {
                RelativeLayout relativeLayout = (RelativeLayout)colorLayout.getChildAt(i);
                relativeLayout.setOnClickListener(new ChoiceButtonClickListener(this, colors, i, crossHairsView, colorLayout));
                // Child 0 of each swatch is made VISIBLE (0) only on the selected swatch and
                // INVISIBLE (4) on the rest.
                relativeLayout.getChildAt(0).setVisibility(i == selected ? 0 : 4);
            }
            // The preview gets the stored color as is, even when it matched no swatch and swatch 0
            // was marked.
            crossHairsView.setCrosshair(this.crosshairsStyle, this.crosshairsSize, this.crosshairsColor);
            // Offsets outside −50..50 reset to 0; slider 0..100 with position offset+50 puts 0 at
            // the middle, 50.
            if (this.crosshairsX < -50 || this.crosshairsX > 50) {
                this.crosshairsX = 0;
            }
            SeekBarRow xRow = new SeekBarRow(view.findViewById(R.id.crosshairs_x_seekbar), 0, 100, this.crosshairsX + 50, 0, new OffsetFiftyAltListener(this));
            xRow.enableControls(this.showCrosshairs);
            if (this.crosshairsY < -50 || this.crosshairsY > 50) {
                this.crosshairsY = 0;
            }
            SeekBarRow yRow = new SeekBarRow(view.findViewById(R.id.crosshairs_y_seekbar), 0, 100, this.crosshairsY + 50, 0, new OffsetFiftyListener(this));
            yRow.enableControls(this.showCrosshairs);
            crosshairsAutoSwitch.setOnCheckedChangeListener(new CrosshairsAutoListener(this));
            crosshairsAutoSwitch.setChecked(this.crosshairsAuto);
            crosshairsAutoSwitch.setEnabled(this.showCrosshairs);
            showCrosshairsSwitch.setOnCheckedChangeListener(new EnabledToggleListener(this, seekBarRow, crosshairsAutoSwitch, xRow, yRow));
            showCrosshairsSwitch.setChecked(this.showCrosshairs);
            // The show crosshairs row is hidden outside normal mode; its switch stays bound.
            if (!Device.isNormalMode()) {
                view.findViewById(R.id.ll_show_crosshairs).setVisibility(8);
            }
            // bit 0x200 turns the mini info panel on
            this.showMiniInfo = (DbManager.getInstance().miniInfo(this.packageName) & 0x200) != 0;
            // Each of these per-package flags tests one distinct bit; 0x200 is used separately for
            // the mini info switch above.
            this.showFps = GameSettings.hasFeatureFlag(64, this.packageName);
            this.showApm = GameSettings.hasFeatureFlag(128, this.packageName);
            this.showCpuTemp = GameSettings.hasFeatureFlag(1, this.packageName);
            this.showBatteryTemp = GameSettings.hasFeatureFlag(256, this.packageName);
            this.showWeaponName = GameSettings.hasFeatureFlag(2, this.packageName);
            this.showSightStatus = GameSettings.hasFeatureFlag(4, this.packageName);
            this.showAccessoryName = GameSettings.hasFeatureFlag(1024, this.packageName);
            this.showFigureStatus = GameSettings.hasFeatureFlag(8, this.packageName);
            this.showAutoClickStatus = GameSettings.hasFeatureFlag(4096, this.packageName);
            this.showIntensity = GameSettings.hasFeatureFlag(16, this.packageName);
            this.showFixed = GameSettings.hasFeatureFlag(32, this.packageName);
            this.showDetectorStatus = GameSettings.hasFeatureFlag(2048, this.packageName);
            this.showBagRegionMode2 = GameSettings.hasFeatureFlag(8192, this.packageName);
            SwitchButton miniInfoSwitch = (SwitchButton)view.findViewById(R.id.checkbox_show_mini_info);
            // The switch listener gets the root view, and setMiniInfoEnabled applies the initial
            // enabled state to the seven controls it covers.
            miniInfoSwitch.setOnCheckedChangeListener(new ViewVisibilityListener(this, view));
            miniInfoSwitch.setChecked(this.showMiniInfo);
            DetectSettingsClickListener.setMiniInfoEnabled(view, this.showMiniInfo);
            CheckBox fpsBox = (CheckBox)view.findViewById(R.id.mini_info_fps);
            fpsBox.setOnCheckedChangeListener(new CheckTenthListener(this));
            fpsBox.setChecked(this.showFps);
            // The fps and apm rows are shown only in USB mode; their boxes are still bound either
            // way.
            if (!deviceInfo.isUsbMode()) {
                view.findViewById(R.id.ll_mini_info_fps).setVisibility(8);
            }
            CheckBox apmBox = (CheckBox)view.findViewById(R.id.mini_info_apm);
            apmBox.setOnCheckedChangeListener(new CheckNinthListener(this));
            apmBox.setChecked(this.showApm);
            if (!deviceInfo.isUsbMode()) {
                view.findViewById(R.id.ll_mini_info_apm).setVisibility(8);
            }
            // cpu and battery temperature are shown one at a time
            if (this.showCpuTemp && this.showBatteryTemp) {
                // Clearing this before either box is set means the cpu flag wins when both bits
                // were stored.
                this.showBatteryTemp = false;
            }
            CheckBox cpuTempBox = (CheckBox)view.findViewById(R.id.mini_info_cpu_temp);
            CheckBox batteryTempBox = (CheckBox)view.findViewById(R.id.mini_info_battery_temp);
            // Each temperature box's listener is handed the other box, pairing them for the
            // one-at-a-time rule.
            cpuTempBox.setOnCheckedChangeListener(new CheckBoxExclusiveBListener(this, batteryTempBox));
            cpuTempBox.setChecked(this.showCpuTemp);
            View cpuTempRow;
            int visibility;
            // The cpu temperature row is hidden when unsupported, but its box and flag are still
            // set from storage.
            if (DeviceInfo.getInstance().cpuTempSupported) {
                cpuTempRow = view.findViewById(R.id.ll_mini_info_cpu_temp);
                visibility = 0;
            } else {
                cpuTempRow = view.findViewById(R.id.ll_mini_info_cpu_temp);
                visibility = 8;
            }
            cpuTempRow.setVisibility(visibility);
            batteryTempBox.setOnCheckedChangeListener(new CheckBoxExclusiveListener(this, cpuTempBox));
            batteryTempBox.setChecked(this.showBatteryTemp);
            CheckBox weaponNameBox = (CheckBox)view.findViewById(R.id.mini_info_weapon_name);
            weaponNameBox.setOnCheckedChangeListener(new CheckFlagListener(this));
            weaponNameBox.setChecked(this.showWeaponName);
            CheckBox sightStatusBox = (CheckBox)view.findViewById(R.id.mini_info_sight_status);
            sightStatusBox.setOnCheckedChangeListener(new CheckQuaternaryListener(this));
            sightStatusBox.setChecked(this.showSightStatus);
            // Sight status, accessory name and figure status rows are each hidden when the client
            // lacks support, using the category or no argument as shown.
            if (!client.supportsSightStatus(this.category)) {
                view.findViewById(R.id.ll_mini_info_sight_status).setVisibility(8);
            }
            CheckBox accessoryNameBox = (CheckBox)view.findViewById(R.id.mini_info_accessory_name);
            accessoryNameBox.setOnCheckedChangeListener(new CheckTertiaryListener(this));
            accessoryNameBox.setChecked(this.showAccessoryName);
            if (!client.hasAccessoryName()) {
                view.findViewById(R.id.ll_mini_info_accessory_name).setVisibility(8);
            }
            CheckBox figureStatusBox = (CheckBox)view.findViewById(R.id.mini_info_figure_status);
            figureStatusBox.setOnCheckedChangeListener(new CheckSecondaryListener(this));
            figureStatusBox.setChecked(this.showFigureStatus);
            if (!client.supportsFigureStatus(this.category)) {
                view.findViewById(R.id.ll_mini_info_figure_status).setVisibility(8);
            }
            CheckBox intensityBox = (CheckBox)view.findViewById(R.id.mini_info_intensity);
            intensityBox.setOnCheckedChangeListener(new CheckSixthListener(this));
            intensityBox.setChecked(this.showIntensity);
            // The fixed entry is a SwitchButton rather than a CheckBox, though it sits among the
            // mini info controls.
            SwitchButton fixedSwitch = (SwitchButton)view.findViewById(R.id.mini_info_fixed);
            fixedSwitch.setOnCheckedChangeListener(new SwitchTertiaryListener(this));
            fixedSwitch.setChecked(this.showFixed);
            CheckBox detectorStatusBox = (CheckBox)view.findViewById(R.id.mini_info_detector_status);
            detectorStatusBox.setOnCheckedChangeListener(new CheckEighthListener(this));
            detectorStatusBox.setChecked(this.showDetectorStatus);
            CheckBox autoClickStatusBox = (CheckBox)view.findViewById(R.id.mini_info_auto_click_status);
            autoClickStatusBox.setOnCheckedChangeListener(new CheckSeventhListener(this));
            autoClickStatusBox.setChecked(this.showAutoClickStatus);
            CheckBox bagRegionBox = (CheckBox)view.findViewById(R.id.mini_info_bag_region_mode2);
            bagRegionBox.setOnCheckedChangeListener(new CheckFifthListener(this));
            bagRegionBox.setChecked(this.showBagRegionMode2);
            // The sight chooser switch and its alpha are global preferences; the alpha defaults to
            // 75 and is not range-checked before its 0..100 slider.
            this.sightChooser = gameSettings.preferences.getBoolean("sight_chooser", true);
            SwitchButton sightChooserSwitch = (SwitchButton)view.findViewById(R.id.checkbox_sight_chooser);
            this.sightChooserAlpha = gameSettings.preferences.getInt("sight_chooser_alpha", 75);
            SeekBarRow alphaRow = new SeekBarRow(view.findViewById(R.id.sight_chooser_seekbar), 0, 100, this.sightChooserAlpha, 0, new IntValueFormatListener(this));
            // The switch listener receives the alpha row, and enableControls applies the initial
            // enabled state from the stored flag.
            sightChooserSwitch.setOnCheckedChangeListener(new SwitchNotifyListener(this, alphaRow));
            sightChooserSwitch.setChecked(this.sightChooser);
            alphaRow.enableControls(this.sightChooser);
            this.simulatorQuickPause = GameSettings.isSimulatorQuickPause(this.packageName);
            SwitchButton quickPauseSwitch = (SwitchButton)view.findViewById(R.id.checkbox_simulator_quick_pause);
            quickPauseSwitch.setOnCheckedChangeListener(new SwitchEnabledListener(this));
            quickPauseSwitch.setChecked(this.simulatorQuickPause);
            // The crosshairs auto row uses the same sight status support check as the mini info
            // sight status row.
            if (!client.supportsSightStatus(this.category)) {
                view.findViewById(R.id.ll_checkbox_crosshairs_auto).setVisibility(8);
            }
            // Without vibrate support both the vibration block and the weapon detect block are
            // hidden.
            if (!client.supportsVibrate(this.category)) {
                view.findViewById(R.id.ll_vibrate).setVisibility(8);
                view.findViewById(R.id.ll_weapon_detect).setVisibility(8);
            }
            // The quick pause row is shown only when the device config reports simulated support.
            if (!DeviceState.getInstance().getDeviceConfig().hasSimulated()) {
                view.findViewById(R.id.ll_simulator_quick_pause).setVisibility(8);
            }
            // The mouse-up-when-no-move row is hidden unless Device reports a mouse connected.
            if (!Device.getInstance().mouseConnected) {
                view.findViewById(R.id.ll_mouse_up_when_no_move).setVisibility(8);
            }
            this.separateIntensity = GameSettings.isSeparateIntensity(this.packageName);
            SwitchButton separateIntensitySwitch = (SwitchButton)view.findViewById(R.id.checkbox_separate_intensity);
            separateIntensitySwitch.setOnCheckedChangeListener(new SwitchFlagListener(this));
            separateIntensitySwitch.setChecked(this.separateIntensity);
            View userLayout = view.findViewById(R.id.ll_game_sensitivity_global_user);
            // A stored 0 checks the medium button; any other value checks the user button.
            this.gameSensitivityGlobal = GameSettings.getGameSensitivityGlobal(this.packageName);
            ((RadioButton)view.findViewById(this.gameSensitivityGlobal == 0 ? R.id.game_sensitivity_global_medium : R.id.game_sensitivity_global_user)).setChecked(true);
            ((RadioGroup)view.findViewById(R.id.game_sensitivity_global)).setOnCheckedChangeListener(new RadioModeListener(this, userLayout));
            // The per-value user sliders are visible only when the stored mode is exactly 1; the
            // radio listener gets this layout to update it.
            userLayout.setVisibility(this.gameSensitivityGlobal == 1 ? 0 : 8);
            this.gameSensitivityUser = GameSettings.getGameSensitivityUser(this.packageName);
            // Seven sliders share the range 0..300 and take the stored values directly; the ids
            // end in 0, 1, 2, 3, 4, 6 and 8 for indices 0 to 6.
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_0), 0, 300, this.gameSensitivityUser[0], 0, new ArrayIndex0Listener(this));
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_1), 0, 300, this.gameSensitivityUser[1], 0, new ArrayIndex1Listener(this));
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_2), 0, 300, this.gameSensitivityUser[2], 0, new ArrayIndex2Listener(this));
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_3), 0, 300, this.gameSensitivityUser[3], 0, new ArrayIndex3Listener(this));
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_4), 0, 300, this.gameSensitivityUser[4], 0, new ArrayIndex4Listener(this));
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_6), 0, 300, this.gameSensitivityUser[5], 0, new ArrayIndex5Listener(this));
            new SeekBarRow(view.findViewById(R.id.seekbar_game_sensitivity_global_user_8), 0, 300, this.gameSensitivityUser[6], 0, new ArrayIndex6Listener(this));
            this.bagRegionMode2 = GameSettings.isBagRegionMode2(this.packageName);
            SwitchButton bagRegionSwitch = (SwitchButton)view.findViewById(R.id.checkbox_bag_region_mode2);
            bagRegionSwitch.setOnCheckedChangeListener(new BagRegionMode2Listener(this));
            bagRegionSwitch.setChecked(this.bagRegionMode2);
            // The whole game sensitivity block is hidden for categories isPubgGroupB rejects.
            if (!GamePackageRegistry.isPubgGroupB(this.category)) {
                view.findViewById(R.id.ll_game_sensitivity).setVisibility(8);
            }
        }
        // The show listener gets this instance and the dialog; it is set before show() so it fires
        // for this showing.
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        dialog.show();
        // In portrait, where width is less than height, the window is stretched to full width (-1)
        // and two thirds of the height; for 1080×2400 the height becomes 1600. The size is applied
        // once the dialog is showing.
        int displayWidth = deviceInfo.getDisplayWidth();
        int screenHeight = deviceInfo.screenHeight;
        if (displayWidth < screenHeight) {
            window.setLayout(-1, screenHeight * 2 / 3);
        }
        // Undoes the suspendOverlay call made before the dialog was built.
        overlay.resumeOverlay();
    }

    /**
     * targetPackage and weaponType start as null and 0 and get their real values only when onClick
     * copies packageName and category.
     */
    public DetectSettingsClickListener(BaseOverlay owner, String string, int n) {
        this.owner = owner;
        this.packageName = string;
        this.category = n;
        this.targetPackage = null;
        this.weaponType = 0;
    }
}
