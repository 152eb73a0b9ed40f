package app.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DialogHelper;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.ShadowLineView;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppSettings;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.ShapeSpec;
import com.ixvivel.input.api.WeaponConfig;

import games.GameIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the floating overlay for the current mapping config. It builds its key and area views
 * from the config's bindings after the first layout pass and hosts the key, driver, identify and
 * macro anchor tabs.
 */
public final class CurrentConfigView extends BaseOverlay {
    /**
     * Set by the callback once it has handled a pending key, which stops it acting again.
     */
    public boolean blocked;
    public float downX;
    public boolean isAnimating;
    public boolean dragging;
    /**
     * When true, close goes through the save dialog.
     */
    public boolean modified = false;
    public boolean isLoaded = false;
    /**
     * Set by the mode toggles after they change a stored setting.
     */
    public boolean settingsChanged = false;
    public boolean hasV9 = false;
    public boolean autoRepeat = true;
    /**
     * Keyed by binding title, or by keyPoint.key for extra-point views.
     */
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    public final HashMap<String, KeyShapeView> shapeViews = new HashMap<>();
    /**
     * Reused as the output of getLocationOnScreen when the key views are placed.
     */
    public final int[] location = {0, 0};
    public int editMode = 0;
    public int editState = 0;
    public String lastKey = null;
    public String currentUrl = null;
    public int mappingMode = 0;
    public String pendingKey = null;
    public String lastText = null;
    public boolean hasPendingUpdate = false;
    public boolean comboMode;
    public boolean receiverRegistered;
    public int displayMode;
    public final HashMap<String, FloatViewMappingKey> entryMap;
    public long lastClickTime;
    public IdentifyAreaView currentPanel;
    public final FloatViewReceiver actionReceiver;
    public final OverlayHandler touchListener;
    public final Runnable callback;
    public long lastUpdateTime;
    public long endTime;
    public final Context context;
    public final MappingState handler;
    public final DeviceState configManager;
    public final View rootView;
    public final int windowWidth;
    public final int windowHeight;
    public final int screenWidth;
    public final int screenHeight;
    public final TextView titleText;
    public Pair<Integer, String> currentConfigPair;
    public final LinearLayout guideLayout;
    public final RelativeLayout keyContainer;
    public final LinearLayout bottomBar;
    public final RelativeLayout gamepadLayout;
    public final LinearLayout bottomLayout;
    public final LinearLayout bottomPanel;
    public final LinearLayout contentLayout;
    public final RelativeLayout editKeysLayout;
    public final RelativeLayout mappingLayout;
    public final RelativeLayout bottomBar2;
    public ArrayList<MouseConfig> bindings;
    public TextView hintText;
    public TextView firstKeyIcon;
    public TextView plusKeyIcon;
    public TextView hintText2;
    public TextView countText;
    public FloatViewMappingMouseRect frameView;
    public final MappingSimulatorView bounds;
    public final View horizontalLine;
    public final View verticalLine;
    public final ImageView hideButton;
    public final ImageView closeButton;
    public int phoneInfoId;
    public final TextView labelA;
    public final TextView labelB;
    public final TextView labelLB;
    public final TextView labelLT;
    public final TextView labelM;
    public final ImageView logoView;
    public final TextView labelH;
    public final TextView labelLBA;
    public final TextView labelLBB;
    public final TextView labelLTA;
    public final TextView labelLTB;
    public final TextView labelExt1;
    public final TextView buttonCombination;
    public final ShadowLineView lineView;

    public CurrentConfigView(Context context) {
        super(context);
        comboMode = false;
        receiverRegistered = false;
        displayMode = 0;
        entryMap = new HashMap<>();
        lastClickTime = 0L;
        currentPanel = null;
        actionReceiver = new FloatViewReceiver(this);
        touchListener = new OverlayHandler(this);
        // This runs only while hasPendingUpdate is set. It does nothing for a null pending key,
        // during an animation, once blocked, or when the pending key belongs to a joystick. Any
        // pass that gets past those checks sets blocked, even when no config was found, so it acts
        // at most once until blocked is cleared elsewhere.
        callback = new Runnable() {
            @Override
            public final void run() {
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!mapping.hasPendingUpdate) {
                    return;
                }
                String pending = mapping.pendingKey;
                if (pending != null && !mapping.isAnimating && !mapping.blocked
                        && !(mapping.keyViews.get(pending) instanceof JoystickMappingView)) {
                    // Only the part before the first ':' is used to find the config, while the
                    // version check reads the whole pendingKey. A key with no ':' is looked up as
                    // is.
                    MouseConfig config = mapping.findMouseConfig(mapping.pendingKey.split(":")[0]);
                    if (config != null && !MouseConfig.isValidVersion(mapping.pendingKey)) {
                        DeviceState state = mapping.configManager;
                        // The editing key is created on first use and reused afterwards. copyFrom
                        // overwrites it with the found config each time.
                        if (state.editingKey == null) {
                            state.editingKey = new MouseConfig();
                        }
                        state.editingKey.copyFrom(config);
                        OverlayManager manager = OverlayManager.getInstance();
                        manager.resetMessage();
                        // The message shown depends on whether the app is in default mode.
                        int str = AppHelper.isDefaultMode() ? R.string.property_setting_macro_upload_s
                                : R.string.property_setting_add_key_desc;
                        manager.showMessage(mapping.context.getString(str));
                    }
                    mapping.blocked = true;
                }
            }
        };
        lastUpdateTime = 0L;
        endTime = 0L;
        this.context = context;
        handler = new MappingState();
        configManager = DeviceState.getInstance();
        // The layout must be inflated before any findViewById below, because all the final view
        // fields are read from it.
        LayoutInflater.from(context).inflate(R.layout.floatview_mapping, this);
        this.rootView = findViewById(R.id.mapping_window_layout);
        // These are the layout params values from the XML, which can be constants such as
        // MATCH_PARENT rather than pixel sizes.
        this.windowWidth = this.rootView.getLayoutParams().width;
        this.windowHeight = this.rootView.getLayoutParams().height;
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        screenWidth = deviceInfo.getDisplayWidth();
        screenHeight = deviceInfo.screenHeightOriented();
        String currentName = GameConfig.getInstance().currentName;
        int mode = GameConfig.getInstance().mode;
        this.titleText = (TextView) findViewById(R.id.current_config);
        DeviceState state = DeviceState.getInstance();
        // currentConfigPair is null when no config resolves for this device and game. The title
        // then falls back to no_config, and bindings becomes an empty list, so the placement loop
        // adds nothing.
        this.currentConfigPair = DbManager.getInstance().resolveConfig(state.getConfigId(), state.getDeviceName(), currentName);
        this.titleText.setText(this.currentConfigPair != null
                ? String.format(context.getResources().getString(R.string.current_config), currentConfigPair.second)
                : String.format(context.getResources().getString(R.string.current_config),
                context.getResources().getString(R.string.no_config)));
        // The title text is filled in but kept hidden.
        this.titleText.setVisibility(GONE);
        this.guideLayout = (LinearLayout) findViewById(R.id.guide_layout);
        this.keyContainer = (RelativeLayout) findViewById(R.id.active_layout);
        this.bottomBar = (LinearLayout) findViewById(R.id.mapping_layout);
        this.gamepadLayout = (RelativeLayout) findViewById(R.id.rl_mapping_grid);
        this.bottomLayout = (LinearLayout) findViewById(R.id.ll_mapping_function);
        this.bottomPanel = (LinearLayout) findViewById(R.id.rl_keymouse_mapping_grid_main);
        this.contentLayout = (LinearLayout) findViewById(R.id.rl_keymouse_mapping_grid_main2);
        this.editKeysLayout = (RelativeLayout) findViewById(R.id.rl_keymouse_mapping_grid);
        this.mappingLayout = (RelativeLayout) findViewById(R.id.mouse_rect_layout);
        this.bottomBar2 = (RelativeLayout) findViewById(R.id.simulator_layout);
        this.bindings = this.currentConfigPair != null
                ? DbManager.getInstance().getKeyInfos(this.currentConfigPair.first.intValue()) : new ArrayList<>();
        // The hint, tab, count and frame fields are assigned only on the mouse path. Without a
        // mouse they stay null, and comboMode stays false.
        if (AppHelper.hasMouse()) {
            this.editMode = 0;
            this.editState = 0;
            this.lastKey = null;
            this.currentUrl = null;
            this.hintText = (TextView) findViewById(R.id.tv_keymouse_mapping_hint);
            this.firstKeyIcon = (TextView) findViewById(R.id.ic_first_key);
            this.plusKeyIcon = (TextView) findViewById(R.id.ic_plus_key);
            this.hintText2 = (TextView) findViewById(R.id.ic_second_key);
            this.firstKeyIcon.setOnClickListener(new FirstTabClickListener(this));
            this.hintText2.setOnClickListener(new SecondTabClickListener(this));
            this.countText = (TextView) findViewById(R.id.tv_keymouse_mapping_add);
            this.countText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            this.countText.getPaint().setAntiAlias(true);
            this.countText.setOnClickListener(new SaveMappingClickListener(this));
            TextView tvLeft = (TextView) findViewById(R.id.tv_keymouse_mapping_left2);
            View switchView = (ImageView) findViewById(R.id.im_keymouse_mapping_switch2);
            TextView tvRight = (TextView) findViewById(R.id.tv_keymouse_mapping_right2);
            tvLeft.setOnClickListener(new SecondModeListener(this, tvLeft, tvRight));
            switchView.setOnClickListener(new SimpleMappingListener(this));
            tvRight.setOnClickListener(new FirstModeListener(this, tvLeft, tvRight));
            int deviceId = DeviceState.getInstance().deviceIndex;
            // Touch is reset on this device before the mouse factors and the mark frame are sent.
            DeviceInfo.getInstance().resetTouch(deviceId, "NONE");
            this.isLoaded = true;

            // Only the first binding whose protocol keys are exactly the single byte 56 sets the
            // mouse factors. Its hFactor is passed for both of the first two factor arguments.
            for (MouseConfig confignew : this.bindings) {
                List<Byte> keylist = DeviceKeys.getProtocolKeys(deviceId, confignew.title);
                if (keylist.size() == 1 && keylist.get(0).byteValue() == 56) {
                    DeviceInfo info = DeviceInfo.getInstance();
                    int hFactor = confignew.hFactor;
                    info.setMouseFactor(deviceId, hFactor, hFactor, confignew.vFactor, confignew.dFactor, confignew.origin);
                    break;
                }
            }

            DeviceInfo.getInstance().writeMarkFrame(deviceId, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);
            // comboMode decides which panels the tabs toggle: bottomPanel and contentLayout when
            // true, gamepadLayout when false.
            this.comboMode = true;
            this.setSecondMode(Boolean.FALSE);
            final TextView leftText = (TextView) findViewById(R.id.tv_keymouse_mapping_left);
            View simpleSwitch = (ImageView) findViewById(R.id.im_keymouse_mapping_switch);
            final TextView rightText = (TextView) findViewById(R.id.tv_keymouse_mapping_right);
            // The left label selects the first mode (setSecondMode false) and the right label the
            // second (true). Each recolours both labels, then refreshes buttons before views.
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    leftText.setText(R.string.property_setting_mouse_key_current);
                    CurrentConfigView mapping = CurrentConfigView.this;
                    leftText.setTextColor(mapping.context.getResources().getColor(R.color.colorAccent));
                    rightText.setText(R.string.property_setting_mouse_key_next);
                    rightText.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    mapping.setSecondMode(Boolean.FALSE);
                    mapping.refreshButtons();
                    mapping.refreshViews();
                }
            });
            simpleSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // This stores the simple-mapping choice. The key tab reads it back through
                    // isSimpleMapping to decide between bottomPanel and contentLayout.
                    DialogHelper.putBoolean(AppSettings.getInstance().prefs, "simple_mapping_key", true);
                    CurrentConfigView mapping = CurrentConfigView.this;
                    mapping.bottomPanel.setVisibility(GONE);
                    mapping.contentLayout.setVisibility(VISIBLE);
                }
            });
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    leftText.setText(R.string.property_setting_mouse_key_previous);
                    CurrentConfigView mapping = CurrentConfigView.this;
                    leftText.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    rightText.setText(R.string.property_setting_mouse_key_current);
                    rightText.setTextColor(mapping.context.getResources().getColor(R.color.colorAccent));
                    mapping.setSecondMode(Boolean.TRUE);
                    mapping.refreshButtons();
                    mapping.refreshViews();
                }
            });
            if (AppHelper.hasMouse()) {
                frameView = new FloatViewMappingMouseRect(this.context);
                mappingLayout.addView(frameView);
            }
        }
        bounds = new MappingSimulatorView(this.context);
        bottomBar2.addView(bounds);
        horizontalLine = findViewById(R.id.h_line);
        // The guide lines are parked at -100 so they stay off screen until something moves them.
        horizontalLine.setY(-100.0F);
        verticalLine = findViewById(R.id.v_line);
        verticalLine.setX(-100.0F);
        hideButton = (ImageView) findViewById(R.id.ic_hide);
        // displayMode toggles between 0 (expanded) and 1 (collapsed). Any other value is left
        // unchanged, but the views are still refreshed.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                int current = mapping.displayMode;
                if (current == 1) {
                    mapping.displayMode = 0;
                    mapping.hideButton.setImageResource(R.drawable.float_view_setting_config_icon_shrink);
                    mapping.setPanelExpanded(true);
                } else if (current == 0) {
                    mapping.displayMode = 1;
                    mapping.hideButton.setImageResource(R.drawable.float_view_setting_config_icon_expand);
                    mapping.setPanelExpanded(false);
                }
                mapping.refreshViews();
            }
        });
        closeButton = (ImageView) findViewById(R.id.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                // With unsaved changes, close opens the save dialog with the flag true instead of
                // closing at once. Save-as below passes false for that flag.
                if (mapping.modified) {
                    OverlayManager manager = OverlayManager.getInstance();
                    mapping.getContext();
                    manager.showSaveDialog(mapping.bindings, true, false, null);
                } else {
                    CurrentConfigView.closeMapping(mapping);
                }
                mapping.refreshViews();
            }
        });
        View saveAsLayout = (LinearLayout) findViewById(R.id.ll_function_save_as);
        saveAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                OverlayManager manager = OverlayManager.getInstance();
                mapping.getContext();
                manager.showSaveDialog(mapping.bindings, false, false, null);
                mapping.refreshViews();
            }
        });
        // Configs of type 1 get no save-as. INVISIBLE keeps the row's space in the layout.
        if (currentConfigPair != null && DbManager.getInstance().getConfigType(currentConfigPair.first.intValue()) == 1) {
            saveAsLayout.setVisibility(INVISIBLE);
        } else {
            saveAsLayout.setVisibility(VISIBLE);
        }
        ((LinearLayout) findViewById(R.id.ll_function_apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                CurrentConfigView.applyMapping(mapping, false);
                mapping.refreshViews();
            }
        });
        final TextView otherHint = (TextView) findViewById(R.id.other_mapping_hint);
        final TextView keyTab = (TextView) findViewById(R.id.tv_key_mapping);
        final TextView driverTab = (TextView) findViewById(R.id.tv_driver_mode_mapping);
        final TextView identifyTab = (TextView) findViewById(R.id.tv_identify_mapping);
        final TextView macroTab = (TextView) findViewById(R.id.tv_macro_anchor_mapping);
        final View identifyGuideLayout = findViewById(R.id.ll_identify_guide);
        final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        // phoneInfoId is read once here. The cutout list marks the entry equal to it, and the
        // detector rectangle lookups use it.
        phoneInfoId = client.getPhoneInfoId();
        final TextView cutoutText = (TextView) findViewById(R.id.cutout_adjusted);
        cutoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cutoutText.getPaint().setAntiAlias(true);
        cutoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                WeaponConfig.PhoneInfo[] allPhoneInfo;
                // When there is no weapon config, or it returns no phone list, the click does
                // nothing.
                if (detector.weaponConfig != null) {
                    DeviceInfo info = DeviceInfo.getInstance();
                    allPhoneInfo = detector.weaponConfig.getAllPhoneInfo(info.realWidth, info.realHeight);
                } else {
                    allPhoneInfo = null;
                }
                if (allPhoneInfo == null) {
                    return;
                }
                String[] items = new String[allPhoneInfo.length];
                CurrentConfigView mapping = CurrentConfigView.this;
                for (int i = 0; i < allPhoneInfo.length; i++) {
                    // Each item is labelled by its description, falling back to res when the
                    // description is null or empty.
                    if (TextUtils.isEmpty(allPhoneInfo[i].description)) {
                        items[i] = allPhoneInfo[i].res;
                    } else {
                        items[i] = allPhoneInfo[i].description;
                    }
                    if (mapping.phoneInfoId == allPhoneInfo[i].id) {
                        // This appended mark flags the currently selected phone entry.
                        items[i] = DialogHelper.concat(new StringBuilder(), items[i], "    \u221a");
                    }
                }
                final WeaponConfig.PhoneInfo[] infos = allPhoneInfo;
                final AlertDialog listDialog = new AlertDialog.Builder(mapping.context, 4).setTitle(R.string.cutout_adjusted)
                        .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        CurrentConfigView.this.selectPhoneInfo(infos[which].id);
                    }
                }).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
                Window window = listDialog.getWindow();
                if (window != null) {
                    androidx.activity.result.ub5u3bcH_2.μН(window);
                }
                AlertDialog dialog = listDialog;
                // The list dialog is built first so that both reminder buttons can chain to it.
                // Choosing "not remind again" stores false and still opens the list, and with the
                // reminder off the list opens directly.
                if (AppSettings.getInstance().prefs.getBoolean("cutout_adjusted_remind", true)) {
                    // a reminder is shown first and leads on to the phone list
                    dialog = new AlertDialog.Builder(mapping.context, 4).setTitle(R.string.cutout_adjusted)
                            .setMessage(R.string.cutout_adjusted_tips)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int which) {
                                    DialogHelper.show(listDialog);
                                }
                            })
                            .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int which) {
                                    DialogHelper.putBoolean(AppSettings.getInstance().prefs, "cutout_adjusted_remind", false);
                                    DialogHelper.show(listDialog);
                                }
                            }).create();
                    Window remindWindow = dialog.getWindow();
                    if (remindWindow != null) {
                        androidx.activity.result.ub5u3bcH_2.μН(remindWindow);
                    }
                }
                DialogHelper.show(dialog);
            }
        });
        // mappingMode is still 0 at this point, so the cutout link always starts hidden. Only the
        // identify tab shows it.
        if (mappingMode != 2) {
            cutoutText.setVisibility(GONE);
        }
        final AppSettings settings = AppSettings.getInstance();
        final View driverModeLayout = findViewById(R.id.ll_checkbox_driver_mode);
        final Button driverModeBox = (Button) driverModeLayout.findViewById(R.id.checkbox_driver_mode);
        // The setting is flipped and then read back, so the checkbox shows the stored value rather
        // than the assumed one.
        driverModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppSettings.setDriverMode(!AppSettings.isDriverMode());
                boolean enabled = AppSettings.isDriverMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                Resources resources;
                int res;
                if (enabled) {
                    resources = mapping.context.getResources();
                    res = R.drawable.float_setting_checkbox_yes;
                } else {
                    resources = mapping.context.getResources();
                    res = R.drawable.float_setting_checkbox_no;
                }
                Drawable drawable = resources.getDrawable(res);
                driverModeBox.setBackground(drawable);
                mapping.settingsChanged = true;
            }
        });
        boolean driverMode = AppSettings.isDriverMode();
        int checkboxRes = R.drawable.float_setting_checkbox_no;
        driverModeBox.setBackground(driverMode ? this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes)
                : this.context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        final Button multiFingerBox = (Button) findViewById(R.id.checkbox_multi_finger);
        final View multiFingerLayout = findViewById(R.id.ll_checkbox_multi_finger);
        // Enabling shows a reminder unless it was suppressed, and either way syncSettings runs
        // afterwards. The V6 key view is shown or hidden to match. This toggle leaves
        // settingsChanged untouched.
        multiFingerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = AppSettings.isMultiFinger();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setMultiFinger(true);
                    multiFingerBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("multi_finger_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.multi_finger_mode).setMessage(R.string.multi_finger_mode_tip)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int which) {
                                        di.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "multi_finger_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setMultiFinger(false);
                    multiFingerBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                View fingerView = mapping.keyViews.get("V6");
                if (fingerView != null) {
                    if (AppSettings.isMultiFinger()) {
                        fingerView.setVisibility(VISIBLE);
                    } else {
                        fingerView.setVisibility(GONE);
                    }
                }
            }
        });
        Context multiFingerContext;
        if (!AppSettings.isMultiFinger()) {
            multiFingerContext = this.context;
        } else {
            multiFingerContext = this.context;
            checkboxRes = R.drawable.float_setting_checkbox_yes;
        }
        multiFingerBox.setBackground(multiFingerContext.getDrawable(checkboxRes));
        final Button probeSightBox = (Button) findViewById(R.id.checkbox_probe_sight);
        final View probeSightLayout = findViewById(R.id.ll_checkbox_probe_sight);
        probeSightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = AppSettings.isProbeSight();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setProbeSight(true);
                    probeSightBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("probe_sight_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.probe_sight_mode).setMessage(R.string.probe_sight_mode_tip)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int which) {
                                        di.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "probe_sight_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setProbeSight(false);
                    probeSightBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Turning off probe sight only greys V7 and V8; it does not hide them.
                FloatViewMappingKey probeLeft = mapping.keyViews.get("V7");
                if (probeLeft != null) {
                    if (AppSettings.isProbeSight()) {
                        probeLeft.setGray(false);
                    } else {
                        probeLeft.setGray(true);
                    }
                }
                FloatViewMappingKey probeRight = mapping.keyViews.get("V8");
                if (probeRight != null) {
                    if (AppSettings.isProbeSight()) {
                        probeRight.setGray(false);
                    } else {
                        probeRight.setGray(true);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        if (!AppSettings.isProbeSight()) {
            probeSightBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            probeSightBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        final Button sightModeBox = (Button) findViewById(R.id.checkbox_sight_mode);
        View sightModeLayout = findViewById(R.id.ll_checkbox_sight_mode);
        sightModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = AppSettings.isSightMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setSightMode(true);
                    sightModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("sight_mode_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.sight_mode).setMessage(R.string.enable_sight_mode_remind)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int which) {
                                        di.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "sight_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setSightMode(false);
                    sightModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Sight mode greys V3 rather than hiding it.
                FloatViewMappingKey sightView = mapping.keyViews.get("V3");
                if (sightView != null) {
                    if (AppSettings.isSightMode()) {
                        sightView.setGray(false);
                    } else {
                        sightView.setGray(true);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        if (!AppSettings.isSightMode()) {
            sightModeBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            sightModeBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        // The sight mode row is shown only for game modes the detector supports.
        sightModeLayout.setVisibility(client.supportsSightMode(mode) ? VISIBLE : GONE);
        final Button figureModeBox = (Button) findViewById(R.id.checkbox_figure_mode);
        View figureModeLayout = findViewById(R.id.ll_checkbox_figure_mode);
        figureModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = AppSettings.isFigureMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setFigureMode(true);
                    figureModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("figure_mode_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.figure_mode).setMessage(R.string.enable_figure_mode_remind)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int which) {
                                        di.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "figure_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setFigureMode(false);
                    figureModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Figure mode greys both V4 and V5 rather than hiding them.
                FloatViewMappingKey squatView = mapping.keyViews.get("V4");
                if (squatView != null) {
                    if (AppSettings.isFigureMode()) {
                        squatView.setGray(false);
                    } else {
                        squatView.setGray(true);
                    }
                }
                FloatViewMappingKey proneView = mapping.keyViews.get("V5");
                if (proneView != null) {
                    if (AppSettings.isFigureMode()) {
                        proneView.setGray(false);
                    } else {
                        proneView.setGray(true);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        Context figureContext;
        int figureRes;
        if (!AppSettings.isFigureMode()) {
            figureContext = this.context;
            figureRes = R.drawable.float_setting_checkbox_no;
        } else {
            figureContext = this.context;
            figureRes = R.drawable.float_setting_checkbox_yes;
        }
        figureModeBox.setBackground(figureContext.getDrawable(figureRes));
        figureModeLayout.setVisibility(client.supportsFigureMode(mode) ? VISIBLE : GONE);
        final View sightFigureLayout = findViewById(R.id.ll_sight_figure_mode);
        final Button sightSwitcherBox = (Button) findViewById(R.id.checkbox_sight_switcher_mode);
        final View sightSwitcherLayout = findViewById(R.id.ll_checkbox_sight_switcher_mode);
        sightSwitcherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = AppSettings.isSightSwitcherMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setSightSwitcherMode(true);
                    sightSwitcherBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("sight_switcher_mode_remind", true)) {
                        // A null positive listener just closes the reminder.
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.sight_switcher_mode)
                                .setMessage(R.string.enable_sight_switcher_mode_remind)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "sight_switcher_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setSightSwitcherMode(false);
                    sightSwitcherBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // The sight switcher shows or hides V9 outright instead of greying it.
                View switcherView = mapping.keyViews.get("V9");
                if (switcherView != null) {
                    if (AppSettings.isSightSwitcherMode()) {
                        switcherView.setVisibility(VISIBLE);
                    } else {
                        switcherView.setVisibility(GONE);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        if (!AppSettings.isSightSwitcherMode()) {
            sightSwitcherBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            sightSwitcherBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        final Button reloadModeBox = (Button) findViewById(R.id.checkbox_reload_mode);
        final View reloadModeLayout = findViewById(R.id.ll_checkbox_reload_mode);
        reloadModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = AppSettings.isReloadMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setReloadMode(true);
                    reloadModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("reload_mode_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.reload_mode).setMessage(R.string.enable_reload_mode_remind)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "reload_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setReloadMode(false);
                    reloadModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Reload mode shows or hides V13 outright.
                View reloadView = mapping.keyViews.get("V13");
                if (reloadView != null) {
                    if (AppSettings.isReloadMode()) {
                        reloadView.setVisibility(VISIBLE);
                    } else {
                        reloadView.setVisibility(GONE);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        Context reloadContext;
        int reloadRes;
        if (!AppSettings.isReloadMode()) {
            reloadContext = this.context;
            reloadRes = R.drawable.float_setting_checkbox_no;
        } else {
            reloadContext = this.context;
            reloadRes = R.drawable.float_setting_checkbox_yes;
        }
        reloadModeBox.setBackground(reloadContext.getDrawable(reloadRes));
        final Button smartDetectBox = (Button) findViewById(R.id.checkbox_smart_detect);
        final View smartDetectLayout = findViewById(R.id.ll_checkbox_smart_detect);
        smartDetectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Smart detect is stored per game under the name captured at construction, and
                // this toggle does not call syncSettings. It shows or hides V10 and V12 and greys
                // V11.
                String name = currentName;
                boolean enabled = AppSettings.isSmartDetect(name);
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    AppSettings.setSmartDetect(name, true);
                    smartDetectBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.prefs.getBoolean("smart_detect_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.device_settings_smart_detect)
                                .setMessage(R.string.enable_smart_detect_remind)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                DialogHelper.putBoolean(settings.prefs, "smart_detect_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        DialogHelper.show(dialog);
                    }
                } else {
                    AppSettings.setSmartDetect(name, false);
                    smartDetectBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                View jumpView = mapping.keyViews.get("V10");
                if (jumpView != null) {
                    if (AppSettings.isSmartDetect(name)) {
                        jumpView.setVisibility(VISIBLE);
                    } else {
                        jumpView.setVisibility(GONE);
                    }
                }
                HashMap<String, FloatViewMappingKey> map = mapping.keyViews;
                FloatViewMappingKey bagView = map.get("V11");
                if (bagView != null) {
                    if (AppSettings.isSmartDetect(name)) {
                        bagView.setGray(false);
                    } else {
                        bagView.setGray(true);
                    }
                }
                View throwView = map.get("V12");
                if (throwView != null) {
                    if (AppSettings.isSmartDetect(name)) {
                        throwView.setVisibility(VISIBLE);
                    } else {
                        throwView.setVisibility(GONE);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        Context smartDetectContext;
        int smartDetectRes;
        if (!AppSettings.isSmartDetect(currentName)) {
            smartDetectContext = this.context;
            smartDetectRes = R.drawable.float_setting_checkbox_no;
        } else {
            smartDetectContext = this.context;
            smartDetectRes = R.drawable.float_setting_checkbox_yes;
        }
        smartDetectBox.setBackground(smartDetectContext.getDrawable(smartDetectRes));
        TextView identifyHelpText = (TextView) findViewById(R.id.identify_mapping_help);
        identifyHelpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        identifyHelpText.getPaint().setAntiAlias(true);
        final View identifyHelpLayout = findViewById(R.id.ll_identify_mapping_help);
        identifyHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The help text is chosen by game: Call of Duty, then PUBG New State, then a
                // generic hint.
                int message = GameIds.isCallOfDuty(mode) ? R.string.identify_mapping_callofduty_hint
                        : GameIds.isPubgNewState(mode) ? R.string.identify_mapping_pubg_newstate_hint
                        : R.string.identify_mapping_hint;
                AlertDialog dialog = new AlertDialog.Builder(CurrentConfigView.this.context, 4)
                        .setTitle(R.string.identify_mapping_help).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).create();
                Window window = dialog.getWindow();
                if (window != null) {
                    androidx.activity.result.ub5u3bcH_2.μН(window);
                }
                DialogHelper.show(dialog);
            }
        });
        TextView identifySettingText = (TextView) findViewById(R.id.identify_mapping_setting);
        Paint paint = identifySettingText.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        identifySettingText.getPaint().setAntiAlias(true);
        final View identifySettingLayout = findViewById(R.id.ll_identify_mapping_setting);
        // The setting row starts INVISIBLE. The tabs toggle its grandparent rather than the row
        // itself.
        identifySettingLayout.setVisibility(INVISIBLE);
        // mappingMode is 0 here, so every identify-only row starts hidden until the identify tab
        // is chosen.
        if (mappingMode != 2) {
            multiFingerLayout.setVisibility(GONE);
            probeSightLayout.setVisibility(GONE);
            sightFigureLayout.setVisibility(GONE);
            sightSwitcherLayout.setVisibility(GONE);
            reloadModeLayout.setVisibility(GONE);
            smartDetectLayout.setVisibility(GONE);
            identifyHelpLayout.setVisibility(GONE);
        }
        final TextView identifyGuideText = (TextView) findViewById(R.id.identify_guide);
        identifyGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        identifyGuideText.getPaint().setAntiAlias(true);
        identifyGuideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                // The guide needs weapon detection enabled. Without it, only a toast is shown.
                boolean weaponDetectEnable = mapping.getWeaponDetectEnable();
                Context ctx = mapping.context;
                if (!weaponDetectEnable) {
                    OverlayManager.getInstance().showToast(ctx, ctx.getString(R.string.identify_mapping_guide_weapon_detect_hint), true);
                    return;
                }
                View guideView = OverlayManager.getInstance().guideView;
                if (guideView != null) {
                    guideView.setVisibility(GONE);
                }
                // The float windows are hidden before the guide opens, and any current panel is
                // removed with its tag cleared.
                OverlayManager.getInstance().hideFloatWindows();
                OverlayManager.getInstance().setFloatVisibility(GONE);
                OverlayManager.getInstance().showIdentifyGuide(ctx, false);
                OverlayManager manager = OverlayManager.getInstance();
                FloatPanel panel = manager.currentPanel;
                if (panel != null) {
                    manager.removePanel(panel);
                    manager.currentPanel = null;
                    manager.currentPanelTag = null;
                }
            }
        });
        // This also always hides the guide link at construction, since mappingMode is 0.
        if (mappingMode != 2 || !GameIds.supportsIdentifyGuide(mode)) {
            identifyGuideText.setVisibility(GONE);
        }
        // Every tab follows the same rule: clicking the active tab only refreshes. Otherwise it
        // sets mappingMode (0 key, 1 driver, 2 identify, 3 macro anchor) and calls
        // onMappingModeChanged before changing any views, then recolours the four tabs.
        keyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                if (mapping.mappingMode != 0) {
                    mapping.mappingMode = 0;
                    CurrentConfigView.onMappingModeChanged(mapping, 0);
                    View panel;
                    if (mapping.comboMode) {
                        // In combo mode, the key tab brings back whichever panel the
                        // simple-mapping setting selects.
                        if (!AppSettings.getInstance().isSimpleMapping()) {
                            mapping.bottomPanel.setVisibility(VISIBLE);
                            mapping.contentLayout.setVisibility(GONE);
                        } else {
                            mapping.bottomPanel.setVisibility(GONE);
                            panel = mapping.contentLayout;
                            panel.setVisibility(VISIBLE);
                        }
                    } else {
                        panel = mapping.gamepadLayout;
                        panel.setVisibility(VISIBLE);
                    }
                    identifyGuideText.setVisibility(GONE);
                    ((View) otherHint.getParent()).setVisibility(GONE);
                    keyTab.setTextColor(mapping.context.getResources().getColor(R.color.colorAccent));
                    driverTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    identifyTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    macroTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    cutoutText.setVisibility(GONE);
                    multiFingerLayout.setVisibility(GONE);
                    probeSightLayout.setVisibility(GONE);
                    sightFigureLayout.setVisibility(GONE);
                    sightSwitcherLayout.setVisibility(GONE);
                    reloadModeLayout.setVisibility(GONE);
                    smartDetectLayout.setVisibility(GONE);
                    identifyHelpLayout.setVisibility(GONE);
                    ((View) identifySettingLayout.getParent().getParent()).setVisibility(GONE);
                    identifyGuideLayout.setVisibility(GONE);
                    driverModeLayout.setVisibility(GONE);
                    OverlayManager.getInstance().hideIdentifyHint();
                }
                mapping.refreshViews();
            }
        });
        driverTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                if (mapping.mappingMode != 1) {
                    mapping.mappingMode = 1;
                    CurrentConfigView.onMappingModeChanged(mapping, 1);
                    View panel;
                    if (mapping.comboMode) {
                        mapping.bottomPanel.setVisibility(GONE);
                        panel = mapping.contentLayout;
                    } else {
                        panel = mapping.gamepadLayout;
                    }
                    panel.setVisibility(GONE);
                    identifyGuideText.setVisibility(GONE);
                    ((View) otherHint.getParent()).setVisibility(VISIBLE);
                    otherHint.setText(R.string.i_am_driver_mapping_hint);
                    keyTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    driverTab.setTextColor(mapping.context.getResources().getColor(R.color.colorAccent));
                    identifyTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    macroTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    cutoutText.setVisibility(GONE);
                    multiFingerLayout.setVisibility(GONE);
                    probeSightLayout.setVisibility(GONE);
                    sightFigureLayout.setVisibility(GONE);
                    sightSwitcherLayout.setVisibility(GONE);
                    reloadModeLayout.setVisibility(GONE);
                    smartDetectLayout.setVisibility(GONE);
                    identifyHelpLayout.setVisibility(GONE);
                    ((View) identifySettingLayout.getParent().getParent()).setVisibility(GONE);
                    identifyGuideLayout.setVisibility(VISIBLE);
                    driverModeLayout.setVisibility(VISIBLE);
                    OverlayManager.getInstance().hideIdentifyHint();
                }
                mapping.refreshViews();
            }
        });
        identifyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                if (mapping.mappingMode != 2) {
                    mapping.mappingMode = 2;
                    CurrentConfigView.onMappingModeChanged(mapping, 2);
                    View panel;
                    if (mapping.comboMode) {
                        mapping.bottomPanel.setVisibility(GONE);
                        panel = mapping.contentLayout;
                    } else {
                        panel = mapping.gamepadLayout;
                    }
                    panel.setVisibility(GONE);
                    ((View) otherHint.getParent()).setVisibility(GONE);
                    Context ctx = mapping.context;
                    keyTab.setTextColor(ctx.getResources().getColor(R.color.colorDivider));
                    driverTab.setTextColor(ctx.getResources().getColor(R.color.colorDivider));
                    identifyTab.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
                    macroTab.setTextColor(ctx.getResources().getColor(R.color.colorDivider));
                    // The identify tab reveals each row only when the detector can serve it.
                    // Cutout and guide need a weapon rectangle, and probe sight needs a probe
                    // rectangle. Both are looked up at scale -1.0F and index 0.
                    Rect weaponRect = client.getWeaponRect(mapping.phoneInfoId, -1.0F, 0);
                    if (weaponRect == null) {
                        identifyGuideText.setVisibility(GONE);
                        cutoutText.setVisibility(GONE);
                    } else {
                        if (GameIds.supportsIdentifyGuide(mode)) {
                            identifyGuideText.setVisibility(VISIBLE);
                        } else {
                            identifyGuideText.setVisibility(GONE);
                        }
                        cutoutText.setVisibility(VISIBLE);
                    }
                    Rect multiFingerRect = client.getMultiFingerRect();
                    // The multi-finger row shows only when the detector has a multi-finger area
                    // and no mouse is present.
                    if (multiFingerRect != null && !AppHelper.hasMouse()) {
                        multiFingerLayout.setVisibility(VISIBLE);
                    } else {
                        multiFingerLayout.setVisibility(GONE);
                    }
                    Rect probeRect = client.getProbeRect(mapping.phoneInfoId, -1.0F, 0);
                    if (probeRect == null) {
                        probeSightLayout.setVisibility(GONE);
                    } else {
                        probeSightLayout.setVisibility(VISIBLE);
                    }
                    boolean sightSupported = client.supportsSightMode(mode);
                    // The shared sight/figure row shows when either of its modes is supported.
                    if (!sightSupported && !client.supportsFigureMode(mode)) {
                        sightFigureLayout.setVisibility(GONE);
                    } else {
                        sightFigureLayout.setVisibility(VISIBLE);
                    }
                    AppHelper.isDefaultMode();
                    boolean switcherSupported = client.supportsSightSwitcher(mode);
                    if (!switcherSupported) {
                        sightSwitcherLayout.setVisibility(GONE);
                    } else {
                        sightSwitcherLayout.setVisibility(VISIBLE);
                    }
                    client.getPhoneInfoId();
                    // Reload needs detection enabled and a reload rectangle at the same time.
                    boolean reloadSupported = client.isReloadDetectEnabled() && client.getReloadRect(0.0F) != null;
                    if (reloadSupported) {
                        reloadModeLayout.setVisibility(VISIBLE);
                    } else {
                        reloadModeLayout.setVisibility(GONE);
                    }
                    boolean smartDetectSupported = client.supportsIdentify(mode);
                    if (smartDetectSupported) {
                        smartDetectLayout.setVisibility(VISIBLE);
                    } else {
                        smartDetectLayout.setVisibility(GONE);
                    }
                    boolean helpSupported = client.supportsIdentify(mode);
                    if (helpSupported) {
                        identifyHelpLayout.setVisibility(VISIBLE);
                    } else {
                        identifyHelpLayout.setVisibility(GONE);
                    }
                    ((View) identifySettingLayout.getParent().getParent()).setVisibility(VISIBLE);
                    identifyGuideLayout.setVisibility(VISIBLE);
                    driverModeLayout.setVisibility(GONE);
                }
                mapping.refreshViews();
            }
        });
        macroTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                if (mapping.mappingMode != 3) {
                    mapping.mappingMode = 3;
                    CurrentConfigView.onMappingModeChanged(mapping, 3);
                    View panel;
                    if (mapping.comboMode) {
                        mapping.bottomPanel.setVisibility(GONE);
                        panel = mapping.contentLayout;
                    } else {
                        panel = mapping.gamepadLayout;
                    }
                    panel.setVisibility(GONE);
                    identifyGuideText.setVisibility(GONE);
                    ((View) otherHint.getParent()).setVisibility(VISIBLE);
                    otherHint.setText(R.string.macro_anchor_mapping_hint);
                    keyTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    driverTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    identifyTab.setTextColor(mapping.context.getResources().getColor(R.color.colorDivider));
                    macroTab.setTextColor(mapping.context.getResources().getColor(R.color.colorAccent));
                    cutoutText.setVisibility(GONE);
                    multiFingerLayout.setVisibility(GONE);
                    probeSightLayout.setVisibility(GONE);
                    sightFigureLayout.setVisibility(GONE);
                    sightSwitcherLayout.setVisibility(GONE);
                    reloadModeLayout.setVisibility(GONE);
                    smartDetectLayout.setVisibility(GONE);
                    identifyHelpLayout.setVisibility(GONE);
                    ((View) identifySettingLayout.getParent().getParent()).setVisibility(GONE);
                    identifyGuideLayout.setVisibility(VISIBLE);
                    driverModeLayout.setVisibility(GONE);
                    OverlayManager.getInstance().hideIdentifyHint();
                }
                mapping.refreshViews();
            }
        });
        labelA = (TextView) findViewById(R.id.ic_a);
        labelB = (TextView) findViewById(R.id.ic_b);
        labelLB = (TextView) findViewById(R.id.ic_lb);
        labelLT = (TextView) findViewById(R.id.ic_lt);
        labelM = (TextView) findViewById(R.id.ic_m);
        logoView = (ImageView) findViewById(R.id.ic_h);
        labelH = (TextView) findViewById(R.id.tv_h);
        // A custom H key shows its text label, and otherwise the logo image is shown.
        if (DeviceKeys.isCustomKey("H")) {
            labelH.setVisibility(VISIBLE);
            logoView.setVisibility(GONE);
        } else {
            labelH.setVisibility(GONE);
            logoView.setVisibility(VISIBLE);
        }
        labelLBA = (TextView) findViewById(R.id.ic_lba);
        labelLBB = (TextView) findViewById(R.id.ic_lbb);
        labelLTA = (TextView) findViewById(R.id.ic_lta);
        labelLTB = (TextView) findViewById(R.id.ic_ltb);
        labelExt1 = (TextView) findViewById(R.id.ic_ext1);
        buttonCombination = (TextView) findViewById(R.id.ic_combination);
        labelA.setText(DeviceKeys.getKeyLabel(null, "A"));
        labelA.setTextColor(DeviceKeys.getKeyColor(labelA.getCurrentTextColor(), null, "A"));
        labelB.setText(DeviceKeys.getKeyLabel(null, "B"));
        labelB.setTextColor(DeviceKeys.getKeyColor(labelB.getCurrentTextColor(), null, "B"));
        labelM.setText(DeviceKeys.getKeyLabel(null, "M"));
        labelM.setTextColor(DeviceKeys.getKeyColor(labelM.getCurrentTextColor(), null, "M"));
        if (DeviceKeys.isCustomKey("H")) {
            labelH.setText(DeviceKeys.getKeyLabel(null, "H"));
            labelH.setTextColor(DeviceKeys.getKeyColor(labelH.getCurrentTextColor(), null, "H"));
        } else {
            logoView.setImageResource(R.drawable.logo);
        }
        labelLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
        labelLB.setTextColor(DeviceKeys.getKeyColor(labelLB.getCurrentTextColor(), null, "LB"));
        labelLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
        labelLT.setTextColor(DeviceKeys.getKeyColor(labelLT.getCurrentTextColor(), null, "LT"));
        labelLBA.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
        labelLBA.setTextColor(DeviceKeys.getKeyColor(labelLBA.getCurrentTextColor(), null, "LB_A"));
        labelLBB.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
        labelLBB.setTextColor(DeviceKeys.getKeyColor(labelLBB.getCurrentTextColor(), null, "LB_B"));
        labelLTA.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
        labelLTA.setTextColor(DeviceKeys.getKeyColor(labelLTA.getCurrentTextColor(), null, "LT_A"));
        labelLTB.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
        labelLTB.setTextColor(DeviceKeys.getKeyColor(labelLTB.getCurrentTextColor(), null, "LT_B"));
        labelExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
        labelExt1.setTextColor(DeviceKeys.getKeyColor(labelExt1.getCurrentTextColor(), null, "EXT1"));
        buttonCombination.setText(this.context.getResources().getString(R.string.combination_key));
        // The combination label borrows EXT1's colour.
        buttonCombination.setTextColor(DeviceKeys.getKeyColor(labelExt1.getCurrentTextColor(), null, "EXT1"));
        Device.DeviceConfig config = DeviceState.getInstance().getDeviceConfig();
        // The combination key is only ever made visible here and is never hidden, so otherwise it
        // keeps its layout default.
        if (config != null && config.isCombinationSupported()) {
            buttonCombination.setVisibility(VISIBLE);
        }
        // With the detector available, the tab bar appears, driver and identify tabs follow game
        // support, and the macro anchor tab is hidden.
        if (client.isDetectorAvailable()) {
            ((LinearLayout) findViewById(R.id.ll_mapping_tab)).setVisibility(VISIBLE);
            if (client.supportsDriverMode(mode) && !Device.getInstance().driverModeDisabled) {
                findViewById(R.id.tv_driver_mode_mapping).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.tv_driver_mode_mapping).setVisibility(GONE);
            }
            if (client.supportsIdentify(mode)) {
                findViewById(R.id.tv_identify_mapping).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.tv_identify_mapping).setVisibility(GONE);
            }
            findViewById(R.id.tv_macro_anchor_mapping).setVisibility(GONE);
        }
        // This runs after the detector block, so for games with macro anchors it wins: the tab bar
        // is shown, the driver tab hidden and the macro anchor tab shown.
        if (MacroAnchors.isSupported(currentName)) {
            ((LinearLayout) findViewById(R.id.ll_mapping_tab)).setVisibility(VISIBLE);
            findViewById(R.id.tv_driver_mode_mapping).setVisibility(GONE);
            findViewById(R.id.tv_macro_anchor_mapping).setVisibility(VISIBLE);
        }
        lineView = (ShadowLineView) findViewById(R.id.shadow_line);
        // Key views are placed only after the first layout pass, because their positions depend on
        // keyContainer's location and size on screen. The listener removes itself first, so the
        // placement runs once per view.
        this.keyContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                CurrentConfigView mapping = CurrentConfigView.this;
                mapping.keyContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Context ctx = mapping.context;
                int iconHeight = ctx.getResources()
                        .getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
                RelativeLayout layout = mapping.keyContainer;
                int[] loc = mapping.location;
                // The location field array is reused as the output buffer. loc[0] and loc[1] hold
                // the container's screen offset for every position below.
                layout.getLocationOnScreen(loc);
                int left = loc[0];
                int top = loc[1];
                int right = layout.getWidth() + left;
                int bottom = layout.getHeight() + loc[1];
                // The area is keyContainer's bounds in screen coordinates. Every point from
                // toLayoutPoint then has loc subtracted, so positions are treated as screen
                // coordinates and turned into container-local ones. For example, a point at (500,
                // 300) with the container at (100, 50) and an 80-wide view gives x = 500 - 40 -
                // 100 = 360.
                Rect area = new Rect(left, top, right, bottom);
                AppSettings keySettings = AppSettings.getInstance();
                DeviceState deviceState = state;
                // The hidden key is looked up per device index. A null value means every supported
                // key gets a view.
                String hiddenKey = keySettings.getHiddenKey(deviceState.deviceIndex);
                // This label lets the anchor search inside the while loop skip straight to the
                // next binding once its view is placed.
                keys:
                for (int index = 0; index < mapping.bindings.size(); index++) {
                    MouseConfig binding = mapping.bindings.get(index);
                    if (binding != null) {
                        // A JOYSTICK binding the device does not support gets no view at all and
                        // does not fall through to the other branches.
                        boolean isJoystick = "JOYSTICK".equals(binding.title);
                        HashMap<String, FloatViewMappingKey> map = mapping.keyViews;
                        if (isJoystick) {
                            if (DeviceKeys.isKeySupported(null, binding.title)) {
                                JoystickMappingView joystick = new JoystickMappingView(ctx);
                                joystick.setShowPressed(false);
                                layout.addView(joystick);
                                Point point = CurrentConfigView.toLayoutPoint(mapping, binding.origin, area);
                                joystick.setX(point.x - JoystickMappingView.getViewSize() / 2.0F - loc[0]);
                                joystick.setY(point.y - JoystickMappingView.getViewSize() / 2.0F - loc[1]);
                                int navigateMode;
                                List<String> navigateKeyLabel;
                                if (AppHelper.hasMouse()) {
                                    navigateMode = binding.navigateMode;
                                    // A joystick gets navigate labels only when a mouse is present
                                    // and its navigate mode is 0 or 1. Without a mouse, the mode
                                    // is forced to -1 with no labels.
                                    if (navigateMode == 0 || navigateMode == 1) {
                                        navigateKeyLabel = DeviceState.getInstance().getDeviceConfig()
                                                .getNavigateKeyLabel(navigateMode);
                                    } else {
                                        navigateKeyLabel = null;
                                    }
                                } else {
                                    navigateMode = -1;
                                    navigateKeyLabel = null;
                                }
                                joystick.setNavigateMode(navigateMode, navigateKeyLabel);
                                map.put(binding.title, joystick);
                            }
                        } else if (binding.isIdentifyKey()) {
                            String name = currentName;
                            // For games with macro anchors, the anchor index whose key name equals
                            // the binding title is looked up. Only when that anchor has a non-null
                            // rectangle is an area view added and the loop moved on to the next
                            // binding. If no anchor matches, or its rectangle is null, control
                            // falls through to the weapon-detector branch below.
                            if (MacroAnchors.isSupported(name)) {
                                IdentifyAreaView areaView = new IdentifyAreaView(ctx);
                                areaView.setVisibility(GONE);
                                int anchor = 0;
                                while (true) {
                                    Rect anchorRect;
                                    if (anchor < MacroAnchors.getCount(name)) {
                                        if (!MacroAnchors.getKeyName(anchor).equals(binding.title)) {
                                            anchor++;
                                            continue;
                                        }
                                        anchorRect = MacroAnchors.getRect(name, anchor, binding.origin);
                                        areaView.setTitleString(MacroAnchors.getTitle(ctx, anchor, name));
                                    } else {
                                        anchorRect = null;
                                    }
                                    if (anchorRect != null) {
                                        areaView.setAreaSize(anchorRect.width(), anchorRect.height());
                                        layout.addView(areaView);
                                        Point point = CurrentConfigView.toLayoutPoint(mapping, binding.origin, area);
                                        areaView.setX(point.x - anchorRect.width() / 2.0F - loc[0]);
                                        areaView.setY(point.y - anchorRect.height() / 2.0F - loc[1]);
                                        map.put(binding.title, areaView);
                                        continue keys;
                                    }
                                    break;
                                }
                            }
                            WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                            if (detector.isDetectorAvailable()) {
                                IdentifyAreaView areaView = new IdentifyAreaView(ctx);
                                areaView.setVisibility(GONE);
                                Size iconSize = detector.getIconSize();
                                boolean isFirstWeapon = "V1".equals(binding.title);
                                Rect keyRect;
                                if (isFirstWeapon) {
                                    // binding.scale is a percentage. A value of 100 passes 1.0F
                                    // and 150 passes 1.5F. The last argument selects the weapon
                                    // slot: 0 for V1 and 1 for V2.
                                    keyRect = detector.getWeaponRect(mapping.phoneInfoId, binding.scale / 100.0F, 0);
                                    areaView.setTitleString(ctx.getString(R.string.property_setting_touch_arms,
                                            Integer.valueOf(1)));
                                    AppSettings.getInstance();
                                    if (AppSettings.showWeaponIcon(name)) {
                                        // When weapon icons are enabled for this game, PUBG New
                                        // State gets only an icon size, while other games get the
                                        // detector's icon image.
                                        if (GameIds.isPubgNewState(mode)) {
                                            areaView.setIconSize(iconSize.getWidth(), iconSize.getHeight());
                                        } else {
                                            areaView.setIcon(detector.getWeaponIcon(mapping.phoneInfoId));
                                        }
                                    }
                                } else if ("V2".equals(binding.title)) {
                                    keyRect = detector.getWeaponRect(mapping.phoneInfoId, binding.scale / 100.0F, 1);
                                    areaView.setTitleString(ctx.getString(R.string.property_setting_touch_arms,
                                            Integer.valueOf(2)));
                                    AppSettings.getInstance();
                                    if (AppSettings.showWeaponIcon(name)) {
                                        if (GameIds.isPubgNewState(mode)) {
                                            areaView.setIconSize(iconSize.getWidth(), iconSize.getHeight());
                                        } else {
                                            areaView.setIcon(detector.getWeaponIcon(mapping.phoneInfoId));
                                        }
                                    }
                                } else {
                                    int titleRes;
                                    if ("V3".equals(binding.title)) {
                                        keyRect = detector.getSightRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                        titleRes = R.string.sight_mirror;
                                    } else if ("V4".equals(binding.title)) {
                                        keyRect = detector.getSquatRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                        titleRes = R.string.squat;
                                    } else if ("V5".equals(binding.title)) {
                                        keyRect = detector.getProneRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                        titleRes = R.string.voldemort;
                                    } else {
                                        if ("V6".equals(binding.title)) {
                                            MultiFingerAreaView fingerView = new MultiFingerAreaView(ctx);
                                            fingerView.setVisibility(GONE);
                                            // the area's size sits in the high 16 bits, its centre in the low 16 bits
                                            Point packed = binding.origin;
                                            int x = packed.x;
                                            int centerX = x & 0xffff;
                                            int y = packed.y;
                                            int centerY = 0xffff & y;
                                            int width = (x & ~0xffff) >> 16;
                                            int height = (y & ~0xffff) >> 16;
                                            int halfWidth = width / 2;
                                            boolean outOfBounds;
                                            // A stored multi-finger area is kept only if it lies
                                            // wholly on screen and both its width and height are
                                            // at least a quarter of screenHeight. With
                                            // screenHeight 1080, each side must be at least 270.
                                            // Any failing test marks it out of bounds.
                                            if (centerX - halfWidth >= 0 && centerX + halfWidth <= mapping.screenWidth) {
                                                int halfHeight = height / 2;
                                                if (centerY - halfHeight >= 0) {
                                                    int maxHeight = mapping.screenHeight;
                                                    if (centerY + halfHeight <= maxHeight) {
                                                        int minSize = maxHeight / 4;
                                                        if (width >= minSize && height >= minSize) {
                                                            outOfBounds = false;
                                                        } else {
                                                            outOfBounds = true;
                                                        }
                                                    } else {
                                                        outOfBounds = true;
                                                    }
                                                } else {
                                                    outOfBounds = true;
                                                }
                                            } else {
                                                outOfBounds = true;
                                            }
                                            Point point;
                                            if (outOfBounds) {
                                                Rect defaultRect = detector.getMultiFingerRect();
                                                // An out-of-bounds area is replaced by the
                                                // detector's default rectangle, packed in the same
                                                // size-high, centre-low layout. It is written back
                                                // into binding.origin, so the binding list itself
                                                // changes here, not just the view.
                                                int packedX = defaultRect.centerX() + (defaultRect.width() << 16);
                                                int packedY = defaultRect.centerY() + (defaultRect.height() << 16);
                                                binding.origin = new Point(packedX, packedY);
                                                Point origin = binding.origin;
                                                point = new Point(origin.x, origin.y);
                                            } else {
                                                Point origin = binding.origin;
                                                point = new Point(origin.x, origin.y);
                                            }
                                            fingerView.setArea(point);
                                            layout.addView(fingerView);
                                            // The multi-finger view is placed at the screen
                                            // origin, translated into the container, and receives
                                            // the packed point whole through setArea. Unlike the
                                            // other area views, it is not centred on a converted
                                            // point.
                                            fingerView.setX(0 - loc[0]);
                                            fingerView.setY(0 - loc[1]);
                                            map.put(binding.title, fingerView);
                                            continue;
                                        }
                                        if ("V7".equals(binding.title)) {
                                            keyRect = detector.getProbeRect(mapping.phoneInfoId, binding.scale / 100.0F, 0);
                                            titleRes = R.string.probe_left;
                                        } else if ("V8".equals(binding.title)) {
                                            keyRect = detector.getProbeRect(mapping.phoneInfoId, binding.scale / 100.0F, 1);
                                            titleRes = R.string.probe_right;
                                        } else if ("V9".equals(binding.title)) {
                                            keyRect = detector.getSightSwitcherRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                            titleRes = R.string.sight_switcher;
                                        } else if ("V10".equals(binding.title)) {
                                            keyRect = detector.getJumpRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                            titleRes = R.string.jump;
                                        } else if ("V11".equals(binding.title)) {
                                            keyRect = detector.getBagRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                            titleRes = R.string.bag;
                                        } else if ("V12".equals(binding.title)) {
                                            keyRect = detector.getThrowRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                            titleRes = R.string.throwing;
                                        } else if ("V13".equals(binding.title)) {
                                            keyRect = detector.getReloadButtonRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                            titleRes = R.string.reload;
                                        } else {
                                            // A title in the identify range that is not V1 to V14
                                            // gets no view and no keyViews entry.
                                            if (!"V14".equals(binding.title)) {
                                                continue;
                                            }
                                            keyRect = detector.getSightChooserRect(mapping.phoneInfoId, binding.scale / 100.0F);
                                            titleRes = R.string.sight_chooser;
                                        }
                                    }
                                    areaView.setTitleString(ctx.getString(titleRes));
                                }
                                // When the detector returns no rectangle for this key and phone,
                                // nothing is added, and keyViews has no entry for the title.
                                if (keyRect != null) {
                                    areaView.setAreaSize(keyRect.width(), keyRect.height());
                                    layout.addView(areaView);
                                    Point point = CurrentConfigView.toLayoutPoint(mapping, binding.origin, area);
                                    // This uses integer halves, unlike the joystick and anchor
                                    // views above, so an odd width rounds down. A width of 75
                                    // gives an offset of 37.
                                    areaView.setX(point.x - keyRect.width() / 2 - loc[0]);
                                    areaView.setY(point.y - keyRect.height() / 2 - loc[1]);
                                    map.put(binding.title, areaView);
                                }
                            }
                        } else if (DeviceKeys.isKeySupported(null, binding.title) && (hiddenKey == null
                                || !binding.title.equals(hiddenKey) && ("LT".equals(hiddenKey)
                                ? !"LT_A".equals(binding.title) && !"LT_B".equals(binding.title)
                                : !"LB".equals(hiddenKey) || !"LB_A".equals(binding.title) && !"LB_B".equals(binding.title)))) {
                            // the hidden key gets no view, and while it is LT or LB neither do its _A and _B keys
                            FloatViewMappingKey keyView = new FloatViewMappingKey(ctx);
                            keyView.setKey(binding.title, binding.keyValue);
                            keyView.setShowPressed(false);
                            int keyType = binding.keyType;
                            // keyType 2 is always shaded. keyType 0 is shaded only for the
                            // function codes listed, and every other type is left unshaded.
                            if (keyType != 2) {
                                if (keyType == 0) {
                                    int function = binding.keyFunction;
                                    if (function == 6 || function == 10 || function == 11 || function == 12 || function == 19 || function == 20
                                            || function == 13 || function == 14 || function == 15 || function == 16 || function == 17
                                            || function == 18 || function == 21 || function == 23 || function == 24 || function == 25
                                            || function == 26 || function == 30 || function == 31 || function == 32 || function == 29) {
                                        keyView.setImageShade(true);
                                    }
                                }
                            } else {
                                keyView.setImageShade(true);
                            }
                            // The three badges show only on keyType 0 bindings whose function is
                            // at most 1 and whose badge flag is exactly 1. Otherwise a badge is
                            // INVISIBLE, which keeps its space.
                            boolean showFirst = binding.keyType == 0 && binding.keyFunction <= 1 && binding.firstBadge == 1;
                            int thirdVisibility = INVISIBLE;
                            View firstBadgeView = keyView.firstBadgeView;
                            if (firstBadgeView != null) {
                                firstBadgeView.setVisibility(showFirst ? VISIBLE : INVISIBLE);
                            }
                            boolean showSecond = binding.keyType == 0 && binding.keyFunction <= 1 && binding.secondBadge == 1;
                            View secondBadgeView = keyView.secondBadgeView;
                            if (secondBadgeView != null) {
                                secondBadgeView.setVisibility(showSecond ? VISIBLE : INVISIBLE);
                            }
                            boolean showThird = binding.keyType == 0 && binding.keyFunction <= 1 && binding.thirdBadge == 1;
                            View thirdBadgeView = keyView.thirdBadgeView;
                            if (thirdBadgeView != null) {
                                if (showThird) {
                                    thirdVisibility = VISIBLE;
                                }
                                thirdBadgeView.setVisibility(thirdVisibility);
                            }
                            int viewWidth = keyView.getViewWidth();
                            layout.addView(keyView);
                            Point point = CurrentConfigView.toLayoutPoint(mapping, binding.origin, area);
                            keyView.setX(point.x - viewWidth / 2 - loc[0]);
                            int y = point.y;
                            // The key is centred horizontally on its view width but vertically on
                            // half the pressed-icon height, not on the view's own height.
                            int halfIcon = iconHeight / 2;
                            keyView.setY(y - halfIcon - loc[1]);
                            // keyViews is keyed by title, so a second binding with the same title
                            // replaces the earlier entry. Both views stay in the layout, but only
                            // the later one is reachable through the map.
                            map.put(binding.title, keyView);
                            if (DeviceKeys.isCustomKey(binding.title)) {
                                AppSettings shapeSettings = AppSettings.getInstance();
                                float alpha = binding.alpha;
                                // A negative alpha means the value is unset and the stored default
                                // applies. The percentage becomes a fraction, so 80 gives 0.8F.
                                if (alpha < 0.0F) {
                                    alpha = shapeSettings.getDefaultAlpha();
                                }
                                float alphaFraction = alpha / 100.0F;
                                int shapeSize = binding.shapeSize;
                                // A shapeSize of 0 falls back to the default size. Shape 0 is
                                // drawn square, using the spec width for both sides.
                                if (shapeSize == 0) {
                                    shapeSize = shapeSettings.getDefaultShapeSize();
                                }
                                ShapeSpec spec = new ShapeSpec(ctx, shapeSize);
                                int shapeWidth;
                                int shapeHeight;
                                if (spec.shape == 0) {
                                    shapeWidth = spec.width;
                                    shapeHeight = shapeWidth;
                                } else {
                                    shapeWidth = spec.width;
                                    shapeHeight = spec.height;
                                }
                                Device.DeviceConfig deviceConfig = deviceState.getDeviceConfig();
                                KeyShapeView shapeView = new KeyShapeView(ctx, deviceConfig, shapeWidth, shapeHeight);
                                shapeView.setAlpha(alphaFraction);
                                shapeView.setShape(spec.shape);
                                layout.addView(shapeView);
                                // The shape view is centred on the raw binding.origin minus the
                                // container offset, without going through toLayoutPoint as the key
                                // view above does.
                                shapeView.setX(binding.origin.x - shapeWidth / 2.0F - loc[0]);
                                shapeView.setY(binding.origin.y - shapeHeight / 2.0F - loc[1]);
                                mapping.shapeViews.put(binding.title, shapeView);
                            }
                            // Each extra point gets its own shadow view, indexed from 1 and stored
                            // under keyPoint.key rather than the binding title. keyViews can
                            // therefore hold more entries than there are bindings. Null entries
                            // are skipped, but they still use up an index.
                            ArrayList<KeyPoint> extraPoints = binding.extraPoints;
                            if (extraPoints != null && extraPoints.size() > 0) {
                                for (int i = 0; i < extraPoints.size(); i++) {
                                    KeyPoint keyPoint = extraPoints.get(i);
                                    if (keyPoint != null) {
                                        FloatViewMappingKey extraView = new FloatViewMappingKey(ctx);
                                        extraView.setKey(binding.title, keyPoint.value);
                                        extraView.setShadowIndex(i + 1, false);
                                        extraView.setShowPressed(false);
                                        extraView.setShadowKeyName(binding.title);
                                        int extraWidth = extraView.getViewWidth();
                                        layout.addView(extraView);
                                        Point extraPoint = CurrentConfigView.toLayoutPoint(mapping, keyPoint.position, area);
                                        extraView.setX(extraPoint.x - extraWidth / 2 - loc[0]);
                                        extraView.setY(extraPoint.y - halfIcon - loc[1]);
                                        map.put(keyPoint.key, extraView);
                                    }
                                }
                            }
                        }
                    }
                }
                // The order matters: shape views are updated and key views set up and refreshed
                // only after every binding has a view. Then the cover fades out and the manager is
                // told the mapping is shown.
                mapping.updateShapeViews();
                CurrentConfigView.setupKeyViews(mapping);
                mapping.refreshButtons();
                mapping.onKeyViewsAdded();
                AnimatorSet set = new AnimatorSet();
                // The cover starts opaque and fades to transparent over 250 ms, hiding the views
                // while they are being positioned.
                set.playTogether(ObjectAnimator.ofFloat(mapping.rootView.findViewById(R.id.cover), "alpha",
                        new float[]{1.0F, 0.0F}).setDuration(250L));
                set.setInterpolator(new AccelerateInterpolator());
                set.start();
                OverlayManager.getInstance().onMappingShown();
            }
        });
    }
}
