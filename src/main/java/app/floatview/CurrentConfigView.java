package app.floatview;

import android.os.Looper;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.SensorPointerController;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.ShadowLineView;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.PackedDimension;
import com.ixvivel.game.util.PackedDimension;
import com.ixvivel.game.util.VibrationController;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;
import input.protocol.GamePackageRegistry;
import input.protocol.GamePackageRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the floating overlay for the current mapping config. It builds its key and area views
 * from the config's bindings after the first layout pass and hosts the key, driver, identify and
 * macro horizontalLine tabs.
 */
public final class CurrentConfigView extends OrientationLayout {

   public boolean applyAfterSave = false;

   public int visibilityMode = 0;

   public boolean active = false;

   public String downKey = null;

    public TextView labelEsc;

    public TextView labelAlt;

    public TextView labelCtrl;

    public TextView labelShift;

    public float dragOffsetX = 0;

    public int configId;

	/**
	 * Upper limit on combination keys, checked only when editMode is 1.
	 */
	private static final int MAX_MAPPING_KEYS = 20;

	/**
	 * Upper limit on shadow keys per binding that has a pages list.
	 */
	private static final int MAX_SHADOW_KEYS = 5;

	public int lineMode = 0;

    public float dragOffsetY;

    public float opacity;

    public float fadeAlpha;

    public boolean isLocked = false;

    public boolean hasFloatWindow = false;

    public String selectedKey = null;

    public RelativeLayout footerLayout;

    public TextView labelExt5;

    public TextView labelExt6;

    // Number of key icons shown on one page
    private static final int TOTAL_KEYS_COUNT = 60;

    public boolean editing = false;

    public static final int MODE_NORMAL = 0;

    public static final int MODE_GAME = 1;

    public static final int MODE_MACRO = 2;


    private static final int MSG_SHOW_POPUP = 1001;

    private static final int MSG_SHOW_MOUSE_RECT = 1002;

    public int mode = 0;

    public float downY;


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
     * Keyed by binding title, or by keyPoint.version for extra-point views.
     */
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    public final HashMap<String, SimulatorKeyView> shapeViews = new HashMap<>();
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
    public MappingRectView currentPanel;
    public final FloatViewReceiver actionReceiver;
    public final KeyMoveHandler touchListener;
    public final Runnable callback;
    public long lastUpdateTime;
    public long endTime;
    public final Context context;
    public final PopupHandler handler;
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
    /** The cover over the key panels, shown while the panels are hidden. */
    public View backgroundImage;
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
        touchListener = new KeyMoveHandler(this);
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
                        if (state.deviceState == null) {
                            state.deviceState = new MouseConfig();
                        }
                        state.deviceState.copyFrom(config);
                        OverlayManager manager = OverlayManager.getInstance();
                        manager.resetMessage();
                        // The message shown depends on whether the app is in default mode.
                        int str = AppHelper.isDefaultMode() ? R.string.property_setting_macro_upload_s
                                : R.string.property_setting_add_key_desc;
                        manager.showToast(mapping.context, mapping.context.getString(str), true);
                    }
                    mapping.blocked = true;
                }
            }
        };
        lastUpdateTime = 0L;
        endTime = 0L;
        this.context = context;
        handler = new PopupHandler();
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
            View switchView = findViewById(R.id.im_keymouse_mapping_switch2);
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
                    int hFactor = confignew.mouseSensitivity;
                    info.setMouseFactor(deviceId, hFactor, hFactor, confignew.mouseSpeedHorizontalSensitivity, confignew.mouseSpeedVerticalSensitivity, confignew.origin);
                    break;
                }
            }

            DeviceInfo.getInstance().writeMarkFrame(deviceId, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);
            // comboMode decides which panels the tabs toggle: bottomPanel and contentLayout when
            // true, gamepadLayout when false.
            this.comboMode = true;
            this.populateKeyIcons(Boolean.FALSE);
            final TextView leftText = (TextView) findViewById(R.id.tv_keymouse_mapping_left);
            View simpleSwitch = findViewById(R.id.im_keymouse_mapping_switch);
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
                    mapping.populateKeyIcons(Boolean.FALSE);
                    mapping.refreshButtons();
                    mapping.refreshViews();
                }
            });
            simpleSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // This stores the simple-mapping choice. The key tab reads it back through
                    // isSimpleMapping to decide between bottomPanel and contentLayout.
                    app.ui.ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "simple_mapping_key", true);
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
                    mapping.populateKeyIcons(Boolean.TRUE);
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
        backgroundImage = findViewById(R.id.cover);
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
                    mapping.setPanelVisible(true);
                } else if (current == 0) {
                    mapping.displayMode = 1;
                    mapping.hideButton.setImageResource(R.drawable.float_view_setting_config_icon_expand);
                    mapping.setPanelVisible(false);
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
        if (currentConfigPair != null && DbManager.getInstance().locked(currentConfigPair.first.intValue()) == 1) {
            saveAsLayout.setVisibility(INVISIBLE);
        } else {
            saveAsLayout.setVisibility(VISIBLE);
        }
        ((LinearLayout) findViewById(R.id.ll_function_apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                CurrentConfigView.saveConfig(mapping, false);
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
                        items[i] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), items[i], "    \u221a");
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
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                AlertDialog dialog = listDialog;
                // The list dialog is built first so that both reminder buttons can chain to it.
                // Choosing "not remind again" stores false and still opens the list, and with the
                // reminder off the list opens directly.
                if (GameSettings.getInstance().preferences.getBoolean("cutout_adjusted_remind", true)) {
                    // a reminder is shown first and leads on to the phone list
                    dialog = new AlertDialog.Builder(mapping.context, 4).setTitle(R.string.cutout_adjusted)
                            .setMessage(R.string.cutout_adjusted_tips)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int which) {
                                    app.ui.ViewUtils.showDialog(listDialog);
                                }
                            })
                            .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int which) {
                                    app.ui.ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "cutout_adjusted_remind", false);
                                    app.ui.ViewUtils.showDialog(listDialog);
                                }
                            }).create();
                    Window remindWindow = dialog.getWindow();
                    if (remindWindow != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(remindWindow);
                    }
                }
                app.ui.ViewUtils.showDialog(dialog);
            }
        });
        // mappingMode is still 0 at this point, so the cutout link always starts hidden. Only the
        // identify tab shows it.
        if (mappingMode != 2) {
            cutoutText.setVisibility(GONE);
        }
        final GameSettings settings = GameSettings.getInstance();
        final View driverModeLayout = findViewById(R.id.ll_checkbox_driver_mode);
        final Button driverModeBox = (Button) driverModeLayout.findViewById(R.id.checkbox_driver_mode);
        // The setting is flipped and then read back, so the checkbox shows the stored value rather
        // than the assumed one.
        driverModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GameSettings.setDriverMode(!GameSettings.isDriverMode());
                boolean enabled = GameSettings.isDriverMode();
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
        boolean driverMode = GameSettings.isDriverMode();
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
                boolean enabled = GameSettings.isMultiFingerMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setMultiFingerMode(true);
                    multiFingerBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("multi_finger_remind", true)) {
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
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "multi_finger_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setMultiFingerMode(false);
                    multiFingerBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                View fingerView = mapping.keyViews.get("V6");
                if (fingerView != null) {
                    if (GameSettings.isMultiFingerMode()) {
                        fingerView.setVisibility(VISIBLE);
                    } else {
                        fingerView.setVisibility(GONE);
                    }
                }
            }
        });
        Context multiFingerContext;
        if (!GameSettings.isMultiFingerMode()) {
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
                boolean enabled = GameSettings.isProbeSightMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setProbeSightMode(true);
                    probeSightBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("probe_sight_remind", true)) {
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
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "probe_sight_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setProbeSightMode(false);
                    probeSightBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Turning off probe sight only greys V7 and V8; it does not hide them.
                FloatViewMappingKey probeLeft = mapping.keyViews.get("V7");
                if (probeLeft != null) {
                    if (GameSettings.isProbeSightMode()) {
                        probeLeft.setGray(false);
                    } else {
                        probeLeft.setGray(true);
                    }
                }
                FloatViewMappingKey probeRight = mapping.keyViews.get("V8");
                if (probeRight != null) {
                    if (GameSettings.isProbeSightMode()) {
                        probeRight.setGray(false);
                    } else {
                        probeRight.setGray(true);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        if (!GameSettings.isProbeSightMode()) {
            probeSightBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            probeSightBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        final Button sightModeBox = (Button) findViewById(R.id.checkbox_sight_mode);
        View sightModeLayout = findViewById(R.id.ll_checkbox_sight_mode);
        sightModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = GameSettings.isSightMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setSightMode(true);
                    sightModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("sight_mode_remind", true)) {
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
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "sight_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setSightMode(false);
                    sightModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Sight mode greys V3 rather than hiding it.
                FloatViewMappingKey sightView = mapping.keyViews.get("V3");
                if (sightView != null) {
                    if (GameSettings.isSightMode()) {
                        sightView.setGray(false);
                    } else {
                        sightView.setGray(true);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        if (!GameSettings.isSightMode()) {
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
                boolean enabled = GameSettings.isFigureMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setFigureMode(true);
                    figureModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("figure_mode_remind", true)) {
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
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "figure_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setFigureMode(false);
                    figureModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Figure mode greys both V4 and V5 rather than hiding them.
                FloatViewMappingKey squatView = mapping.keyViews.get("V4");
                if (squatView != null) {
                    if (GameSettings.isFigureMode()) {
                        squatView.setGray(false);
                    } else {
                        squatView.setGray(true);
                    }
                }
                FloatViewMappingKey proneView = mapping.keyViews.get("V5");
                if (proneView != null) {
                    if (GameSettings.isFigureMode()) {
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
        if (!GameSettings.isFigureMode()) {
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
                boolean enabled = GameSettings.isSightSwitcherMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setSightSwitcherMode(true);
                    sightSwitcherBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("sight_switcher_mode_remind", true)) {
                        // A null positive listener just closes the reminder.
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.sight_switcher_mode)
                                .setMessage(R.string.enable_sight_switcher_mode_remind)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "sight_switcher_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setSightSwitcherMode(false);
                    sightSwitcherBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // The sight switcher shows or hides V9 outright instead of greying it.
                View switcherView = mapping.keyViews.get("V9");
                if (switcherView != null) {
                    if (GameSettings.isSightSwitcherMode()) {
                        switcherView.setVisibility(VISIBLE);
                    } else {
                        switcherView.setVisibility(GONE);
                    }
                }
                mapping.settingsChanged = true;
            }
        });
        if (!GameSettings.isSightSwitcherMode()) {
            sightSwitcherBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_no));
        } else {
            sightSwitcherBox.setBackground(this.context.getDrawable(R.drawable.float_setting_checkbox_yes));
        }
        final Button reloadModeBox = (Button) findViewById(R.id.checkbox_reload_mode);
        final View reloadModeLayout = findViewById(R.id.ll_checkbox_reload_mode);
        reloadModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean enabled = GameSettings.isReloadMode();
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setReloadMode(true);
                    reloadModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("reload_mode_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.reload_mode).setMessage(R.string.enable_reload_mode_remind)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "reload_mode_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setReloadMode(false);
                    reloadModeBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                DeviceInfo.getInstance().syncSettings();
                // Reload mode shows or hides V13 outright.
                View reloadView = mapping.keyViews.get("V13");
                if (reloadView != null) {
                    if (GameSettings.isReloadMode()) {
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
        if (!GameSettings.isReloadMode()) {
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
                boolean enabled = GameSettings.isSmartDetect(name);
                CurrentConfigView mapping = CurrentConfigView.this;
                if (!enabled) {
                    GameSettings.setSmartDetect(name, true);
                    smartDetectBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_yes));
                    if (settings.preferences.getBoolean("smart_detect_remind", true)) {
                        AlertDialog dialog = new AlertDialog.Builder(mapping.context, 4)
                                .setTitle(R.string.device_settings_smart_detect)
                                .setMessage(R.string.enable_smart_detect_remind)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNegativeButton(R.string.not_remind_again, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                app.ui.ViewUtils.putBooleanPref(settings.preferences, "smart_detect_remind", false);
                            }
                        }).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                } else {
                    GameSettings.setSmartDetect(name, false);
                    smartDetectBox.setBackground(mapping.context.getDrawable(R.drawable.float_setting_checkbox_no));
                }
                View jumpView = mapping.keyViews.get("V10");
                if (jumpView != null) {
                    if (GameSettings.isSmartDetect(name)) {
                        jumpView.setVisibility(VISIBLE);
                    } else {
                        jumpView.setVisibility(GONE);
                    }
                }
                HashMap<String, FloatViewMappingKey> map = mapping.keyViews;
                FloatViewMappingKey bagView = map.get("V11");
                if (bagView != null) {
                    if (GameSettings.isSmartDetect(name)) {
                        bagView.setGray(false);
                    } else {
                        bagView.setGray(true);
                    }
                }
                View throwView = map.get("V12");
                if (throwView != null) {
                    if (GameSettings.isSmartDetect(name)) {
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
        if (!GameSettings.isSmartDetect(currentName)) {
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
                int message = GamePackageRegistry.isCodGroup(mode) ? R.string.identify_mapping_callofduty_hint
                        : GamePackageRegistry.isNewStateGroup(mode) ? R.string.identify_mapping_pubg_newstate_hint
                        : R.string.identify_mapping_hint;
                AlertDialog dialog = new AlertDialog.Builder(CurrentConfigView.this.context, 4)
                        .setTitle(R.string.identify_mapping_help).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).create();
                Window window = dialog.getWindow();
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                app.ui.ViewUtils.showDialog(dialog);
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
                View panel = manager.currentPanel;
                if (panel != null) {
                    manager.removeView(panel);
                    manager.currentPanel = null;
                    manager.currentPanelTag = null;
                }
            }
        });
        // This also always hides the guide link at construction, since mappingMode is 0.
        if (mappingMode != 2 || !WeaponDetectorClient.getInstance().supportsIdentify(mode)) {
            identifyGuideText.setVisibility(GONE);
        }
        // Every tab follows the same rule: clicking the active tab only refreshes. Otherwise it
        // sets mappingMode (0 key, 1 driver, 2 identify, 3 macro horizontalLine) and calls
        // onMappingModeChanged before changing any views, then recolours the four tabs.
        keyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CurrentConfigView mapping = CurrentConfigView.this;
                if (mapping.mappingMode != 0) {
                    mapping.mappingMode = 0;
                    CurrentConfigView.updateKeyVisibility(mapping, 0);
                    View panel;
                    if (mapping.comboMode) {
                        // In combo mode, the key tab brings back whichever panel the
                        // simple-mapping setting selects.
                        if (!GameSettings.getInstance().isSimpleMappingKey()) {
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
                    CurrentConfigView.updateKeyVisibility(mapping, 1);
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
                    CurrentConfigView.updateKeyVisibility(mapping, 2);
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
                        if (WeaponDetectorClient.getInstance().supportsIdentify(mode)) {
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
                    boolean reloadSupported = client.isReloadDetectEnabled() && client.getReloadRect(phoneInfoId, 0.0F) != null;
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
                    CurrentConfigView.updateKeyVisibility(mapping, 3);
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
        if (DeviceKeys.isSimulated("H")) {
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
        labelA.setTextColor(DeviceKeys.getColor(labelA.getCurrentTextColor(), null, "A"));
        labelB.setText(DeviceKeys.getKeyLabel(null, "B"));
        labelB.setTextColor(DeviceKeys.getColor(labelB.getCurrentTextColor(), null, "B"));
        labelM.setText(DeviceKeys.getKeyLabel(null, "M"));
        labelM.setTextColor(DeviceKeys.getColor(labelM.getCurrentTextColor(), null, "M"));
        if (DeviceKeys.isSimulated("H")) {
            labelH.setText(DeviceKeys.getKeyLabel(null, "H"));
            labelH.setTextColor(DeviceKeys.getColor(labelH.getCurrentTextColor(), null, "H"));
        } else {
            logoView.setImageResource(R.drawable.logo);
        }
        labelLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
        labelLB.setTextColor(DeviceKeys.getColor(labelLB.getCurrentTextColor(), null, "LB"));
        labelLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
        labelLT.setTextColor(DeviceKeys.getColor(labelLT.getCurrentTextColor(), null, "LT"));
        labelLBA.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
        labelLBA.setTextColor(DeviceKeys.getColor(labelLBA.getCurrentTextColor(), null, "LB_A"));
        labelLBB.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
        labelLBB.setTextColor(DeviceKeys.getColor(labelLBB.getCurrentTextColor(), null, "LB_B"));
        labelLTA.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
        labelLTA.setTextColor(DeviceKeys.getColor(labelLTA.getCurrentTextColor(), null, "LT_A"));
        labelLTB.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
        labelLTB.setTextColor(DeviceKeys.getColor(labelLTB.getCurrentTextColor(), null, "LT_B"));
        labelExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
        labelExt1.setTextColor(DeviceKeys.getColor(labelExt1.getCurrentTextColor(), null, "EXT1"));
        buttonCombination.setText(this.context.getResources().getString(R.string.combination_key));
        // The combination label borrows EXT1's colour.
        buttonCombination.setTextColor(DeviceKeys.getColor(labelExt1.getCurrentTextColor(), null, "EXT1"));
        Device.DeviceConfig config = DeviceState.getInstance().getDeviceConfig();
        // The combination key is only ever made visible here and is never hidden, so otherwise it
        // keeps its layout default.
        if (config != null && config.isCombinationSupported()) {
            buttonCombination.setVisibility(VISIBLE);
        }
        // With the detector available, the tab bar appears, driver and identify tabs follow game
        // support, and the macro horizontalLine tab is hidden.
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
        // is shown, the driver tab hidden and the macro horizontalLine tab shown.
        if (MacroBuilder.isSupportedPackage(currentName)) {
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
                GameSettings keySettings = GameSettings.getInstance();
                DeviceState deviceState = state;
                // The hidden key is looked up per device index. A null value means every supported
                // key gets a view.
                String hiddenKey = keySettings.getQuickKeyName(deviceState.deviceIndex);
                // This label lets the horizontalLine search inside the while loop skip straight to the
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
                                Point point = CurrentConfigView.clampPoint(mapping, binding.origin, area);
                                joystick.setX(point.x - JoystickMappingView.getAreaSize() / 2.0F - loc[0]);
                                joystick.setY(point.y - JoystickMappingView.getAreaSize() / 2.0F - loc[1]);
                                int navigateMode;
                                List<String> navigateKeyLabel;
                                if (AppHelper.hasMouse()) {
                                    navigateMode = binding.joystickNavigateMode;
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
                                joystick.applyMode(navigateMode, navigateKeyLabel);
                                map.put(binding.title, joystick);
                            }
                        } else if (MouseConfig.isValidVersion(binding.title)) {
                            String name = currentName;
                            // For games with macro anchors, the horizontalLine index whose key name equals
                            // the binding title is looked up. Only when that horizontalLine has a non-null
                            // rectangle is an area view added and the loop moved on to the next
                            // binding. If no horizontalLine matches, or its rectangle is null, control
                            // falls through to the weapon-detector branch below.
                            if (MacroBuilder.isSupportedPackage(name)) {
                                MappingRectView areaView = new MappingRectView(ctx);
                                areaView.setVisibility(GONE);
                                int horizontalLine = 0;
                                while (true) {
                                    Rect anchorRect;
                                    if (horizontalLine < MacroBuilder.keyCount(name)) {
                                        if (!MacroBuilder.keyTitle(horizontalLine).equals(binding.title)) {
                                            horizontalLine++;
                                            continue;
                                        }
                                        anchorRect = MacroBuilder.anchorRect(name, horizontalLine, binding.origin);
                                        areaView.setTitleString(MacroBuilder.anchorLabel(ctx, horizontalLine, name));
                                    } else {
                                        anchorRect = null;
                                    }
                                    if (anchorRect != null) {
                                        areaView.showOutline(anchorRect.width(), anchorRect.height());
                                        layout.addView(areaView);
                                        Point point = CurrentConfigView.clampPoint(mapping, binding.origin, area);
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
                                MappingRectView areaView = new MappingRectView(ctx);
                                areaView.setVisibility(GONE);
                                Size iconSize = detector.getGameResolution();
                                boolean isFirstWeapon = "V1".equals(binding.title);
                                Rect keyRect;
                                if (isFirstWeapon) {
                                    // binding.detectSize is a percentage. A value of 100 passes 1.0F
                                    // and 150 passes 1.5F. The last argument selects the weapon
                                    // slot: 0 for V1 and 1 for V2.
                                    keyRect = detector.getWeaponRect(mapping.phoneInfoId, binding.detectSize / 100.0F, 0);
                                    areaView.setTitleString(ctx.getString(R.string.property_setting_touch_arms,
                                            Integer.valueOf(1)));
                                    GameSettings.getInstance();
                                    if (GameSettings.isWeaponShapeShown(name)) {
                                        // When weapon icons are enabled for this game, PUBG New
                                        // State gets only an icon size, while other games get the
                                        // detector's icon image.
                                        if (GamePackageRegistry.isNewStateGroup(mode)) {
                                            areaView.setIconSize(iconSize.getWidth(), iconSize.getHeight());
                                        } else {
                                            areaView.setIcon(detector.getWeaponIcon(mapping.phoneInfoId));
                                        }
                                    }
                                } else if ("V2".equals(binding.title)) {
                                    keyRect = detector.getWeaponRect(mapping.phoneInfoId, binding.detectSize / 100.0F, 1);
                                    areaView.setTitleString(ctx.getString(R.string.property_setting_touch_arms,
                                            Integer.valueOf(2)));
                                    GameSettings.getInstance();
                                    if (GameSettings.isWeaponShapeShown(name)) {
                                        if (GamePackageRegistry.isNewStateGroup(mode)) {
                                            areaView.setIconSize(iconSize.getWidth(), iconSize.getHeight());
                                        } else {
                                            areaView.setIcon(detector.getWeaponIcon(mapping.phoneInfoId));
                                        }
                                    }
                                } else {
                                    int titleRes;
                                    if ("V3".equals(binding.title)) {
                                        keyRect = detector.getSightRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                        titleRes = R.string.sight_mirror;
                                    } else if ("V4".equals(binding.title)) {
                                        keyRect = detector.getSquatRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                        titleRes = R.string.squat;
                                    } else if ("V5".equals(binding.title)) {
                                        keyRect = detector.getVoldemortRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                        titleRes = R.string.voldemort;
                                    } else {
                                        if ("V6".equals(binding.title)) {
                                            MultiFingerRectView fingerView = new MultiFingerRectView(ctx);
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
                                            // With no default rectangle from the detector,
                                            // the stored area is kept as it is.
                                            Rect defaultRect = detector.getMultiFingerRect();
                                            if (outOfBounds && defaultRect != null) {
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
                                            fingerView.centerRectAt(point);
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
                                            keyRect = detector.getProbeRect(mapping.phoneInfoId, binding.detectSize / 100.0F, 0);
                                            titleRes = R.string.probe_left;
                                        } else if ("V8".equals(binding.title)) {
                                            keyRect = detector.getProbeRect(mapping.phoneInfoId, binding.detectSize / 100.0F, 1);
                                            titleRes = R.string.probe_right;
                                        } else if ("V9".equals(binding.title)) {
                                            keyRect = detector.getSightSwitcherRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                            titleRes = R.string.sight_switcher;
                                        } else if ("V10".equals(binding.title)) {
                                            keyRect = detector.getJumpRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                            titleRes = R.string.jump;
                                        } else if ("V11".equals(binding.title)) {
                                            keyRect = detector.getBagRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                            titleRes = R.string.bag;
                                        } else if ("V12".equals(binding.title)) {
                                            keyRect = detector.getThrowRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                            titleRes = R.string.throwing;
                                        } else if ("V13".equals(binding.title)) {
                                            keyRect = detector.getReloadRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                            titleRes = R.string.reload;
                                        } else {
                                            // A title in the identify range that is not V1 to V14
                                            // gets no view and no keyViews entry.
                                            if (!"V14".equals(binding.title)) {
                                                continue;
                                            }
                                            keyRect = detector.getSightChooserRect(mapping.phoneInfoId, binding.detectSize / 100.0F);
                                            titleRes = R.string.sight_chooser;
                                        }
                                    }
                                    areaView.setTitleString(ctx.getString(titleRes));
                                }
                                // When the detector returns no rectangle for this key and phone,
                                // nothing is added, and keyViews has no entry for the title.
                                if (keyRect != null) {
                                    areaView.showOutline(keyRect.width(), keyRect.height());
                                    areaView.setIconSize(keyRect.width(), keyRect.height());
                                    layout.addView(areaView);
                                    Point point = CurrentConfigView.clampPoint(mapping, binding.origin, area);
                                    // This uses integer halves, unlike the joystick and horizontalLine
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
                            keyView.setKeyAndDesc(binding.title, binding.label);
                            keyView.setShowPressed(false);
                            int keyType = binding.type;
                            // keyType 2 is always shaded. keyType 0 is shaded only for the
                            // function codes listed, and every other type is left unshaded.
                            if (keyType != 2) {
                                if (keyType == 0) {
                                    int function = binding.touchStyle;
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
                            boolean showFirst = binding.type == 0 && binding.touchStyle <= 1 && binding.fpsStyle == 1;
                            int thirdVisibility = INVISIBLE;
                            View firstBadgeView = keyView.assistText;
                            if (firstBadgeView != null) {
                                firstBadgeView.setVisibility(showFirst ? VISIBLE : INVISIBLE);
                            }
                            boolean showSecond = binding.type == 0 && binding.touchStyle <= 1 && binding.speed == 1;
                            View secondBadgeView = keyView.weaponDetectText;
                            if (secondBadgeView != null) {
                                secondBadgeView.setVisibility(showSecond ? VISIBLE : INVISIBLE);
                            }
                            boolean showThird = binding.type == 0 && binding.touchStyle <= 1 && binding.mouseLockAgain == 1;
                            View thirdBadgeView = keyView.relockMouseText;
                            if (thirdBadgeView != null) {
                                if (showThird) {
                                    thirdVisibility = VISIBLE;
                                }
                                thirdBadgeView.setVisibility(thirdVisibility);
                            }
                            int viewWidth = keyView.getViewWidth();
                            layout.addView(keyView);
                            Point point = CurrentConfigView.clampPoint(mapping, binding.origin, area);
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
                            if (DeviceKeys.isSimulated(binding.title)) {
                                GameSettings shapeSettings = GameSettings.getInstance();
                                float alpha = binding.simulatorAlpha;
                                // A negative alpha means the value is unset and the stored default
                                // applies. The percentage becomes a fraction, so 80 gives 0.8F.
                                if (alpha < 0.0F) {
                                    alpha = shapeSettings.getSimulatorAlpha();
                                }
                                float alphaFraction = alpha / 100.0F;
                                int shapeSize = binding.simulatorSize;
                                // A shapeSize of 0 falls back to the default size. Shape 0 is
                                // drawn square, using the spec width for both sides.
                                if (shapeSize == 0) {
                                    shapeSize = shapeSettings.getSimulatorSize();
                                }
                                PackedDimension spec = new PackedDimension(ctx, shapeSize);
                                int shapeWidth;
                                int shapeHeight;
                                if (spec.unit == 0) {
                                    shapeWidth = spec.lowPx;
                                    shapeHeight = shapeWidth;
                                } else {
                                    shapeWidth = spec.lowPx;
                                    shapeHeight = spec.highPx;
                                }
                                Device.DeviceConfig deviceConfig = deviceState.getDeviceConfig();
                                SimulatorKeyView shapeView = new SimulatorKeyView(ctx, deviceConfig, shapeWidth, shapeHeight);
                                shapeView.setAlpha(alphaFraction);
                                shapeView.setShape(spec.unit);
                                layout.addView(shapeView);
                                // The shape view is centred on the raw binding.origin minus the
                                // container offset, without going through toLayoutPoint as the key
                                // view above does.
                                shapeView.setX(binding.origin.x - shapeWidth / 2.0F - loc[0]);
                                shapeView.setY(binding.origin.y - shapeHeight / 2.0F - loc[1]);
                                mapping.shapeViews.put(binding.title, shapeView);
                            }
                            // Each extra point gets its own shadow view, indexed from 1 and stored
                            // under keyPoint.version rather than the binding title. keyViews can
                            // therefore hold more entries than there are bindings. Null entries
                            // are skipped, but they still use up an index.
                            ArrayList<SettingsGroup> extraPoints = binding.pages;
                            if (extraPoints != null && extraPoints.size() > 0) {
                                for (int i = 0; i < extraPoints.size(); i++) {
                                    SettingsGroup keyPoint = extraPoints.get(i);
                                    if (keyPoint != null) {
                                        FloatViewMappingKey extraView = new FloatViewMappingKey(ctx);
                                        extraView.setKeyAndDesc(binding.title, keyPoint.label);
                                        extraView.setShowIndex(i + 1, false);
                                        extraView.setShowPressed(false);
                                        extraView.setShadowKeyName(binding.title);
                                        int extraWidth = extraView.getViewWidth();
                                        layout.addView(extraView);
                                        Point extraPoint = CurrentConfigView.clampPoint(mapping, keyPoint.origin, area);
                                        extraView.setX(extraPoint.x - extraWidth / 2 - loc[0]);
                                        extraView.setY(extraPoint.y - halfIcon - loc[1]);
                                        map.put(keyPoint.version, extraView);
                                    }
                                }
                            }
                        }
                    }
                }
                // The order matters: shape views are updated and key views set up and refreshed
                // only after every binding has a view. Then the cover fades out and the manager is
                // told the mapping is shown.
                CurrentConfigView.addTouchControls(mapping);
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

    // ---- from app/floatview/CurrentConfigView.2.java
   public final void removeKey(String keyName) {
      FloatViewMappingKey keyView = keyViews.get(keyName);
      ViewGroup container = keyContainer;
      Context context = CurrentConfigView.this.context;
      // A shadow key is an extra position of a key, stored under "KEY:n"
      boolean isShadow = false;
      if (keyView != null) {
         if (keyView.getShadowKeyName() != null) {
            isShadow = true;
         } else {
            // Removing a primary key also removes its shadow views. The match is a substring test
            // on "NAME:", so any key containing that text goes too. Removal goes through the
            // iterator because removing through the map while iterating would throw
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, FloatViewMappingKey>> iterator = keyViews.entrySet().iterator();
            while (iterator.hasNext()) {
               String key = iterator.next().getKey();
               if (key.contains(keyName + ":")) {
                  container.removeView(keyViews.get(key));
                  iterator.remove();
               }
            }
         }

         container.removeView(keyView);
         this.keyViews.remove(keyName);
         String keyLabel;
         View labelViewTemp = null;
         // In combo mode the released key's TextView is found by its hint. Otherwise the fixed
         // label for that name gets its default text back and stops taking clicks.
         if (CurrentConfigView.this.comboMode) {
            for (int i = 0; i < this.editKeysLayout.getChildCount(); i++) {
               View child = this.editKeysLayout.getChildAt(i);
               if (child instanceof TextView) {
                  TextView textView = (TextView) child;
                  if (keyName.equals(textView.getHint())) {
                     textView.setTextColor(-16711681);
                     textView.setClickable(false);
                     labelViewTemp = textView;
                     break;
                  }
               }
            }
         } else if ("A".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "A");
            labelViewTemp = CurrentConfigView.this.labelA;
            labelA.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("B".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "B");
            labelViewTemp = CurrentConfigView.this.labelB;
            labelB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("M".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "M");
            labelViewTemp = CurrentConfigView.this.labelM;
            labelM.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("H".equals(keyName)) {
            // An unsimulated "H" is shown by the logo icon instead of a text label.
            if (!DeviceKeys.isSimulated("H")) {
               logoView.setImageResource(R.drawable.logo);
               labelViewTemp = logoView;
            } else {
               keyLabel = DeviceKeys.getKeyLabel(null, "H");
               labelViewTemp = CurrentConfigView.this.labelH;
               labelH.setText(keyLabel);
               labelViewTemp.setClickable(false);
            }
         } else if ("LB".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LB");
            labelViewTemp = CurrentConfigView.this.labelLB;
            labelLB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LT".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LT");
            labelViewTemp = CurrentConfigView.this.labelLT;
            labelLT.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LB_A".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LB_A");
            labelViewTemp = CurrentConfigView.this.labelLBA;
            labelLBA.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LB_B".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LB_B");
            labelViewTemp = CurrentConfigView.this.labelLBB;
            labelLBB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LT_A".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LT_A");
            labelViewTemp = CurrentConfigView.this.labelLTA;
            labelLTA.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LT_B".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LT_B");
            labelViewTemp = CurrentConfigView.this.labelLTB;
            labelLTB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("EXT1".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "EXT1");
            labelViewTemp = CurrentConfigView.this.labelExt1;
            labelExt1.setText(keyLabel);
            labelViewTemp.setClickable(false);
         }
         if (labelViewTemp != null) {
            labelViewTemp.setBackground(context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
         }
         SimulatorKeyView shapeView = this.shapeViews.get(keyName);
         if (shapeView != null) {
            container.removeView(shapeView);
            this.shapeViews.remove(keyName);
         }
      }
      // This runs even when no view was found for keyName, in which case a binding with that title
      // is still removed.
      for (int i = 0; i < this.bindings.size(); ++i) {
         MouseConfig binding = this.bindings.get(i);
         if (binding != null) {
            String[] keyParts = keyName.split(":");
            if (keyParts[0].equals(binding.title)) {
               if (isShadow) {
                  // Shadow names are "TITLE:n" with n counted from 1, so "A:2" removes pages[1]. A
                  // shadow name without ":n" fails on keyParts[1], and a non-numeric n throws
                  // NumberFormatException.
                  int pageIndex = Integer.parseInt(keyParts[1]) - 1;
                  if (binding.pages != null && binding.pages.size() != 0 && pageIndex < binding.pages.size()) {
                     binding.pages.remove(pageIndex);
                  }

                  // Every shadow view of this title is dropped, not just the one removed, because
                  // the survivors are rebuilt below with contiguous numbers. After removing "A:2"
                  // from "A:1".."A:3", the old "A:3" comes back as "A:2" and its page.version is
                  // updated to match.
                  Iterator<Map.Entry<String, FloatViewMappingKey>> iterator = keyViews.entrySet().iterator();
                  while (iterator.hasNext()) {
                     String key = iterator.next().getKey();
                     FloatViewMappingKey shadowView = keyViews.get(key);
                     if (key.contains(binding.title + ":")) {
                        container.removeView(shadowView);
                        iterator.remove();
                     }
                  }
                  // Re-create the remaining shadow keys with renumbered names
                  if (binding.pages != null && binding.pages.size() > 0) {
                     int iconHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);

                     for (int pageNumber = 0; pageNumber < binding.pages.size(); ++pageNumber) {
                        SettingsGroup page = binding.pages.get(pageNumber);
                        if (page != null) {
                           FloatViewMappingKey pageView = new FloatViewMappingKey(context);
                           pageView.setKeyAndDesc(binding.title, page.label);
                           pageView.setShowIndex(pageNumber + 1, false);
                           pageView.setShowPressed(false);
                           pageView.setShadowKeyName(binding.title);
                           int viewWidth = pageView.getViewWidth();
                           container.addView(pageView);
                           // Placed the same way as a new shadow key in addKey, centred on the
                           // page origin.
                           pageView.setX((float)(page.origin.x - viewWidth / 2 - location[0]));
                           pageView.setY((float)(page.origin.y - iconHeight / 2 - location[1]));
                           page.version = binding.title + ":" + String.valueOf(pageNumber + 1);
                           keyViews.put(page.version, pageView);
                        }
                     }
                  }
               } else {
                  bindings.remove(i);
               }
            }
         }
      }
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   /**
    * Adds a key at (x, y). If a view already exists for the title, this adds another shadow
    * position to it instead.
    */
   public final void addKey(String title, float x, float y) {
      int index = 0;
      FloatViewMappingKey keyView;
      final Context context = CurrentConfigView.this.context;
      if ((keyView = keyViews.get(title)) != null) {
         // The key already exists: add another position to it as a shadow key
         for (int i = 0; i < this.bindings.size(); i++) {
            MouseConfig binding = this.bindings.get(i);
            if (binding != null && title.equals(binding.title)) {
               SettingsGroup settingsGroup = new SettingsGroup();
               settingsGroup.origin = new Point((int)x, (int)y);
               // The index is 1-based and taken before addPage. With two pages already stored, the
               // new shadow is number 3 and is named "TITLE:3".
               if (binding.pages != null)
                  index = binding.pages.size() + 1;
               else
                  index = 1;
               settingsGroup.version = String.valueOf(index);
               binding.addPage(settingsGroup);
               int iconHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
               keyView = new FloatViewMappingKey(context);
               keyView.setKeyAndDesc(binding.title, settingsGroup.label);
               keyView.setShowIndex(index, false);
               keyView.setShowPressed(false);
               keyView.setShadowKeyName(binding.title);
               int viewWidth = keyView.getViewWidth();
               keyContainer.addView(keyView);
               // The view is centred on the given point. For a 75 px wide view at x 300 with
               // location[0] of 0, X is 300 - 37 = 263, since viewWidth / 2 is integer division.
               // Vertical centring uses the icon press height, not the view's own height.
               keyView.setX((float)(settingsGroup.origin.x - viewWidth / 2 - location[0]));
               keyView.setY((float)(settingsGroup.origin.y - iconHeight / 2 - location[1]));
               // The full shadow name replaces the bare number stored in version above, and it
               // becomes the pressed key.
               this.downKey = binding.title + ":" + String.valueOf(index);
               settingsGroup.version = this.downKey;
               keyViews.put(this.downKey, keyView);
            }
         }
      } else {
         MouseConfig binding = new MouseConfig();
         binding.title = title;
         binding.origin = new Point((int)x, (int)y);
         this.bindings.add(binding);

         keyView = new FloatViewMappingKey(context);
         keyView.setKeyAndDesc(binding.title, binding.label);
         keyView.setShowPressed(false);
         keyView.setClickable(false);
         // The three badges show only for type 0 with kind at most 1, each gated by its own flag
         // equal to 1. Values 0 and 4 are View.VISIBLE and View.INVISIBLE, so a hidden badge keeps
         // its space.
         boolean showAssist = binding.type == 0 && binding.touchStyle <= 1 && binding.fpsStyle == 1;
         if (keyView.assistText != null) {
            int assistVisibility = showAssist ? 0 : 4;
            keyView.assistText.setVisibility(assistVisibility);
         }

         boolean showWeaponDetect = binding.type == 0 && binding.touchStyle <= 1 && binding.speed == 1;
         if (keyView.weaponDetectText != null) {
            int weaponDetectVisibility = showWeaponDetect ? 0 : 4;
            keyView.weaponDetectText.setVisibility(weaponDetectVisibility);
         }

         boolean showRelockMouse = binding.type == 0 && binding.touchStyle <= 1 && binding.mouseLockAgain == 1;
         if (keyView.relockMouseText != null) {
            int relockMouseVisibility = showRelockMouse ? 0 : 4;
            keyView.relockMouseText.setVisibility(relockMouseVisibility);
         }
         keyContainer.addView(keyView);
         keyView.setX(x - (float)location[0] - keyView.getViewWidth() / 2);
         keyView.setY(y - (float)location[1] - keyView.getViewHeight() / 2);
         keyViews.put(binding.title, keyView);
         if (DeviceKeys.isSimulated(binding.title)) {
            GameSettings settings = GameSettings.getInstance();
            // A negative scale falls back to the global simulator alpha. Either value is a
            // percentage, so 60 becomes an alpha of 0.6.
            float alpha = (binding.detectSize < 0.0F ? settings.getSimulatorAlpha() : binding.detectSize) / 100.0F;
            // An overrideId of 0 falls back to the global simulator size.
            int sizeId = binding.simulatorSize == 0 ? settings.getSimulatorSize() : binding.simulatorSize;
            PackedDimension dimension = new PackedDimension(context, sizeId);
            int width;
            int height;
            // Unit 0 gives a square of lowPx per side; any other unit gives lowPx by highPx. The
            // unit is also passed on as the shape.
            if (dimension.unit == 0) {
               width = height = dimension.lowPx;
            } else {
               width = dimension.lowPx;
               height = dimension.highPx;
            }

            SimulatorKeyView shapeView = new SimulatorKeyView(context, DeviceState.getInstance().getDeviceConfig(), width, height);
            shapeView.setAlpha(alpha);
            shapeView.setShape(dimension.unit);
            keyContainer.addView(shapeView);
            // Float halving keeps odd sizes exactly centred, unlike the integer halving used for
            // key views.
            shapeView.setX((float)binding.origin.x - (float)width / 2.0F - (float)CurrentConfigView.this.location[0]);
            shapeView.setY((float)binding.origin.y - (float)height / 2.0F - (float)CurrentConfigView.this.location[1]);
            shapeViews.put(binding.title, shapeView);
         }
      }
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public final boolean isKeyBound(String keyName) {
      // Outside the LoL group of modes no key counts as bound. Inside it, only a binding with that
      // title, type 0 and kind 7 does.
      if (!GamePackageRegistry.isLolGroup(GameConfig.getInstance().mode)) {
         return false;
      } else {
         for (int i = 0; i < this.bindings.size(); i++) {
            MouseConfig mouseConfig = this.bindings.get(i);
            if (mouseConfig != null && mouseConfig.title.equals(keyName) && mouseConfig.type == 0 && mouseConfig.touchStyle == 7) {
               return true;
            }
         }
         return false;
      }
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public int getViewHeight() {
      return this.windowHeight;
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public int getViewWidth() {
      return this.windowWidth;
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public final void clearPressedState() {
      for (final String key : keyViews.keySet()) {
         FloatViewMappingKey keyView = keyViews.get(key);
         if (keyView != null) {
            keyView.setShowPressed(false);
         }
      }
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public final void setPanelVisible(boolean visible) {
      if (visible) {
         // With a displayMode other than 0, showing changes nothing, while hiding still applies.
         if (this.displayMode == 0) {
            this.bottomBar.setVisibility(View.VISIBLE);
            // Outside the key tab (a mappingMode other than 0) the key panels stay GONE. Otherwise
            // combo mode picks the content layout or the bottom panel by the simple-mapping setting.
            if (this.mappingMode == 0) {
               if (!this.comboMode) this.gamepadLayout.setVisibility(View.VISIBLE);
               else if (GameSettings.getInstance().isSimpleMappingKey()) {
                  this.bottomPanel.setVisibility(View.GONE);
                  this.contentLayout.setVisibility(View.VISIBLE);
               } else {
                  this.bottomPanel.setVisibility(View.VISIBLE);
                  this.contentLayout.setVisibility(View.GONE);
               }
            } else if (!this.comboMode) {
               this.gamepadLayout.setVisibility(View.GONE);
            } else {
               this.bottomPanel.setVisibility(View.GONE);
               this.contentLayout.setVisibility(View.GONE);
            }
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.guideLayout.setVisibility(View.VISIBLE);
            this.backgroundImage.setVisibility(View.VISIBLE);
         }
      } else {
         // Hiding uses INVISIBLE for the bars so they keep their layout space, and GONE for the
         // guide and background image.
         this.bottomBar.setVisibility(View.INVISIBLE);
         if (this.mappingMode == 0) {
            if (!this.comboMode) this.gamepadLayout.setVisibility(View.INVISIBLE);
            else if (GameSettings.getInstance().isSimpleMappingKey()) {
               this.bottomPanel.setVisibility(View.GONE);
               this.contentLayout.setVisibility(View.INVISIBLE);
            } else {
               this.bottomPanel.setVisibility(View.INVISIBLE);
               this.contentLayout.setVisibility(View.GONE);
            }
         } else if (!this.comboMode) {
            this.gamepadLayout.setVisibility(View.GONE);
         } else {
            this.bottomPanel.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.GONE);
         }
         this.bottomLayout.setVisibility(View.INVISIBLE);
         this.guideLayout.setVisibility(View.GONE);
         this.backgroundImage.setVisibility(View.GONE);
      }
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public final void moveCursor(float x, float y) {
      // The horizontalLine moves only vertically and verticalLine only horizontally, each centred on the given
      // coordinate.
      this.horizontalLine.setY(y - this.horizontalLine.getHeight() / 2);
      this.verticalLine.setX(x - this.verticalLine.getWidth() / 2);
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   public View getActiveKeyView() {
      if (this.keyContainer.getChildCount() > 0) {
         for (String key: keyViews.keySet()) {
            // HashMap order is unspecified, so with several candidates the returned view is
            // arbitrary. "JOYSTICK" and keys starting with "V" are never returned. Null comes back
            // when the container has no children.
            if (!"JOYSTICK".equals(key) && !key.startsWith("V")) {
               return keyViews.get(key);
            }
         }
      }
      return null;
   }

    // ---- from app/floatview/CurrentConfigView.2.java
   /**
    * This is the live map, so changes by the caller change this view's keys.
    */
   public HashMap<String, FloatViewMappingKey> getMappingKeyHashMap() {
      return this.keyViews;
   }

    // ---- from app/floatview/CurrentConfigView.java
    /**
     * Appends a default binding and view for each supported control that has none yet; nothing
     * already present is removed. Every block adds to bindings, keyContainer and keyViews
     * together, so the list and the map stay in step.
     */
    public static void addTouchControls(CurrentConfigView overlay) {
        FloatViewMappingKey keyView;
        // the default joystick origin is given for a 1080 * 1080 screen
        Point defaultJoystickOrigin = new Point(308, 805);
        // While bindings is empty this block runs whatever keyViews holds. Once any earlier block
        // has added a binding, the size test fails, so later blocks depend only on the keyViews
        // lookup.
        if ((overlay.bindings.size() == 0 || overlay.keyViews.get("JOYSTICK") == null)
                && DeviceKeys.isKeySupported(null, "JOYSTICK")) {
            // to present the coordinate in real screen
            defaultJoystickOrigin.x = defaultJoystickOrigin.x * overlay.screenWidth / 1080;
            defaultJoystickOrigin.y = defaultJoystickOrigin.y * overlay.screenHeight / 1080;
            MouseConfig config = new MouseConfig();
            config.title = "JOYSTICK";
            config.origin = defaultJoystickOrigin;
            overlay.bindings.add(config);
            JoystickMappingView joystickView = new JoystickMappingView(overlay.context);
            joystickView.setShowPressed(false);

            if (AppHelper.hasMouse()) {
                // show navigation key on the joystick
                int currentMode = config.joystickNavigateMode;
                List<String> currentKey = null;
                if (currentMode == 0 || currentMode == 1)
                    currentKey = DeviceState.getInstance().getDeviceConfig().getNavigateKeyLabel(currentMode);
                joystickView.applyMode(currentMode, currentKey);
            } else
                // no mouse: the joystick gets no mode
                joystickView.applyMode(-1, null);
            overlay.keyContainer.addView(joystickView);
            keyView = joystickView;
            // Positions are top-left, so half the area size is subtracted to centre the joystick
            // on its origin, e.g. origin 547 with area 200 gives x 447.
            joystickView.setX(config.origin.x - JoystickMappingView.getAreaSize() / 2f);
            joystickView.setY(config.origin.y - JoystickMappingView.getAreaSize() / 2f);
            overlay.keyViews.put(config.title, keyView);
        }
        if ((overlay.bindings.size() == 0 || overlay.keyViews.get("MOUSE") == null)
                && DeviceKeys.isKeySupported(null, "MOUSE")) {
            // Default mouse point is a quarter of the width and half the height, e.g. (480, 540)
            // on 1920 * 1080.
            Point defaultMouseOrigin = new Point(overlay.screenWidth / 4, overlay.screenHeight / 2);
            MouseConfig config = new MouseConfig();
            config.title = "MOUSE";
            config.origin = defaultMouseOrigin;
            overlay.bindings.add(config);

            keyView = new FloatViewMappingKey(overlay.context);
            keyView.setKeyAndDesc(config.title, config.label);
            keyView.setShowPressed(false);
            overlay.keyContainer.addView(keyView);
            // Centres the key on its origin using the view's own size, the same way the joystick
            // is centred.
            keyView.setX(config.origin.x - keyView.getViewWidth() / 2f);
            keyView.setY(config.origin.y - keyView.getViewHeight() / 2f);
            overlay.keyViews.put(config.title, keyView);
        }
        // Read once here; packageId is the mode value passed to isNewStateGroup below.
        String packageName = GameConfig.getInstance().currentName;
        int packageId = GameConfig.getInstance().mode;
        // deploy weapon detection rectangles
        WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
        // Fetched even when detection is off; it is used only by the V1 and V2 outline branch.
        Size gameResolution = detector.getGameResolution();
        // With detection off, none of V1..V14 are added, whatever keyViews holds.
        if (detector.isDetectionEnabled()) {
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V1") == null) {
                // The last argument picks the weapon slot: 0 for V1 here, 1 for V2.
                Rect rect = detector.getWeaponRect(overlay.configId, -1.0f, 0);
                // A null rectangle adds nothing for this title: no binding and no view, so it is
                // tried again on the next call.
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V1";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.property_setting_touch_arms, 1));
                    // The else belongs to the inner if. When the weapon shape is not shown,
                    // neither an outline nor an icon is set, but the size below still is.
                    if (GameSettings.getInstance().isWeaponShapeShown(GameConfig.getInstance().currentName))
                        if (GamePackageRegistry.isNewStateGroup(packageId))
                            rectView.showOutline(gameResolution.getWidth(), gameResolution.getHeight());
                        else
                            rectView.setIcon(detector.getWeaponIcon(overlay.configId));
                    rectView.setIconSize(rect.width(), rect.height());
                    // Detection rectangles are added hidden, unlike the joystick and mouse keys.
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    // Placed by the rectangle's top-left corner while the binding stores its
                    // centre, so the view covers exactly the detected area.
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V2") == null) {
                Rect rect = detector.getWeaponRect(overlay.configId, -1.0f, 1);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V2";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.property_setting_touch_arms, 2));
                    if (GameSettings.getInstance().isWeaponShapeShown(GameConfig.getInstance().currentName))
                        if (GamePackageRegistry.isNewStateGroup(packageId))
                            rectView.showOutline(gameResolution.getWidth(), gameResolution.getHeight());
                        else
                            rectView.setIcon(detector.getWeaponIcon(overlay.configId));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V3") == null) {
                Rect rect = detector.getSightRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V3";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.sight_mirror));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V4") == null) {
                Rect rect = detector.getSquatRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V4";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.squat));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V5") == null) {
                Rect rect = detector.getVoldemortRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V5";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.voldemort));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            // V6 is the only detection rectangle fetched without configId.
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V6") == null) {
                Rect rect1 = detector.getMultiFingerRect();
                if (rect1 != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V6";
                    // the size is packed into the upper 16 bits of each coordinate
                    config.origin = new Point(rect1.centerX() + (rect1.width() << 16),
                            rect1.centerY() + (rect1.height() << 16));
                    overlay.bindings.add(config);

                    MultiFingerRectView multiTouchView = new MultiFingerRectView(overlay.context);
                    // The packed point is passed as-is, and the view is pinned at (0, 0) below.
                    // Its placement therefore comes from that point rather than from setX and
                    // setY.
                    multiTouchView.centerRectAt(new Point(config.origin.x, config.origin.y));
                    multiTouchView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(multiTouchView);
                    multiTouchView.setX(0f);
                    multiTouchView.setY(0f);
                    overlay.keyViews.put(config.title, multiTouchView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V7") == null) {
                // Probe rectangles share one getter; index 0 is the left probe (V7) and 1 the
                // right (V8).
                Rect rect = detector.getProbeRect(overlay.configId, -1.0f, 0);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V7";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.probe_left));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V8") == null) {
                Rect rect = detector.getProbeRect(overlay.configId, -1.0f, 1);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V8";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.probe_right));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V9") == null) {
                Rect rect = detector.getSightSwitcherRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V9";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.sight_switcher));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V10") == null) {
                Rect rect = detector.getJumpRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V10";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.jump));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V11") == null) {
                Rect rect = detector.getBagRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V11";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.bag));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V12") == null) {
                Rect rect = detector.getThrowRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V12";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.throwing));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V13") == null) {
                Rect rect = detector.getReloadRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V13";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.reload));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
            if (overlay.bindings.size() == 0 || overlay.keyViews.get("V14") == null) {
                Rect rect = detector.getSightChooserRect(overlay.configId, -1.0f);
                if (rect != null) {
                    MouseConfig config = new MouseConfig();
                    config.title = "V14";
                    config.origin = new Point(rect.centerX(), rect.centerY());
                    overlay.bindings.add(config);

                    MappingRectView rectView = new MappingRectView(overlay.context);
                    rectView.setTitleString(overlay.context.getString(R.string.sight_chooser));
                    rectView.setIconSize(rect.width(), rect.height());
                    rectView.setVisibility(View.GONE);
                    overlay.keyContainer.addView(rectView);
                    rectView.setX(rect.left);
                    rectView.setY(rect.top);
                    overlay.keyViews.put(config.title, rectView);
                }
            }
        }
        // Macro anchors are added only for packages MacroBuilder supports, independent of the
        // detection setting above.
        if (MacroBuilder.isSupportedPackage(packageName)) {
            // keyCount is re-evaluated on every pass; the title from keyForIndex(i) is both the
            // lookup key and the binding title, so it must be stable for a given index.
            for (int i = 0; i < MacroBuilder.keyCount(packageName); i++) {
                if (overlay.bindings.size() == 0 || overlay.keyViews.get(MacroBuilder.keyTitle(i)) == null) {
                    Rect rect = MacroBuilder.anchorRect(packageName, i, null);
                    if (rect != null) {
                        MouseConfig config = new MouseConfig();
                        config.title = MacroBuilder.keyTitle(i);
                        config.origin = new Point(rect.centerX(), rect.centerY());
                        overlay.bindings.add(config);

                        MappingRectView rectView = new MappingRectView(overlay.context);
                        // The label comes from MacroBuilder, not from a fixed string resource as
                        // for V1..V14.
                        rectView.setTitleString(MacroBuilder.anchorLabel(overlay.context, i, packageName));
                        rectView.setIconSize(rect.width(), rect.height());
                        rectView.setVisibility(View.GONE);
                        overlay.keyContainer.addView(rectView);
                        rectView.setX(rect.left);
                        rectView.setY(rect.top);
                        overlay.keyViews.put(config.title, rectView);
                    }
                }
            }
        }
    }

    // ---- from app/floatview/CurrentConfigView.2.java
	/**
	 * Adds a new key centred on the key-select panel, or on the screen centre if that panel is
	 * absent. Two limits are checked first, and a hint is shown on rejection. On success the panel
	 * is closed, the hint texts are cleared and applyAfterSave is set.
	 */
	public static void tryAddKey(CurrentConfigView view, String title) {
		for (int i = 0; i < view.bindings.size(); i++) {
			MouseConfig device = view.bindings.get(i);
			if (device.title.equals(title)) {
				// Only the first binding with this title is checked. A binding with null pages has
				// no shadow-key limit.
				if (device.pages != null && device.getKeyCount() >= MAX_SHADOW_KEYS) {
					String msg = view.context.getString(R.string.shadowkey_max_hint, MAX_SHADOW_KEYS);
					OverlayManager.miniInfoView().showToast(view.context, msg, true);
					return;
				}
				break;
			}
		}
		if (view.editMode == 1) {
			int rkCount = 0;
			Set<String> keys = view.keyViews.keySet();
			for (String s : keys) {
				// Entries counted here are those whose protocol key list has more than one
				// element, looked up under the current device config id. Shadow entries
				// ("title:n") in keyViews are counted as well.
				if (DeviceKeys.getProtocolKeyList(DeviceState.getInstance().getConfigId(), s).size() > 1) {
					rkCount++;
				}
			}
			if (rkCount >= MAX_MAPPING_KEYS) {
				String msg = view.context.getString(R.string.combination_key_max_hint, MAX_MAPPING_KEYS);
				OverlayManager.miniInfoView().showToast(view.context, msg,true);
				return;
			}
		}
		float x = view.screenWidth / 2.0f;
		float y = view.screenHeight / 2.0f;
		View keySelectView = view.findViewById(R.id.ll_keymouse_mapping_select);
		if (keySelectView != null) {
			int[] location = new int[2];
			keySelectView.getLocationOnScreen(location);
			// This is the centre of the select view in screen coordinates. For example, location
			// (100, 200) with size 80x40 gives (140, 220).
			x = location[0] + keySelectView.getWidth() / 2.0f;
			y = location[1] + keySelectView.getHeight() / 2.0f;
		}
		view.addKey(title, x, y);
		view.redrawLines();
		view.hideButton.performClick();
		view.firstKeyIcon.setText("");
		view.hintText2.setText("");
		view.hintText.setText("");
		view.applyAfterSave = true;
		view.modified = true;
	}

    // ---- from app/floatview/CurrentConfigView.2.java
	/**
	 * Rebuilds every shadow key view of the binding named in key, replacing any views already
	 * present for it, and then redraws the connecting lines.
	 */
	public static void refreshShadowKeys(CurrentConfigView view, String key) {
		// Only the part before the first ':' is used, so a key name or a shadow key name selects
		// the same binding.
		String[] id = key.split(":");
		for (int i = 0; i < view.bindings.size(); i++) {
			MouseConfig p = view.bindings.get(i);
			if (p != null && id[0].equals(p.title)) {
				// Removal goes through the iterator, because removing from keyViews directly while
				// iterating would throw ConcurrentModificationException.
				Iterator<Map.Entry<String, FloatViewMappingKey>> iterator = view.keyViews.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, FloatViewMappingKey> entry = iterator.next();
					String k = entry.getKey();
					FloatViewMappingKey keyView = view.keyViews.get(k);
					if (k.contains(p.title + ":")) {
						view.keyContainer.removeView(keyView);
						iterator.remove();
					}
				}
				ArrayList<SettingsGroup> sp = p.pages;
				if (sp != null && sp.size() > 0) {
					int protocolIconHeight = view.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
					for (int j = 0; j < sp.size(); j++) {
						SettingsGroup shadowKey = sp.get(j);
						if (shadowKey != null) {
							FloatViewMappingKey shadowView = new FloatViewMappingKey(view.context);
							shadowView.setKeyAndDesc(p.title, shadowKey.label);
							// Shadow indexes shown to the user and used in keys are 1-based,
							// matching list position plus one.
							int sidx = j + 1;
							shadowView.setShowIndex(sidx, false);
							shadowView.setShowPressed(false);
							shadowView.setShadowKeyName(p.title);
							int width = shadowView.getViewWidth();
							view.keyContainer.addView(shadowView);
							// Shadow keys are stored by their centre point; subtracting half the
							// view size and the container's on-screen offset turns it into a
							// top-left position inside keyContainer. The width is read before
							// addView and the height comes from a fixed dimension resource.
							shadowView.setX(shadowKey.origin.x - width / 2 - view.location[0]);
							shadowView.setY(shadowKey.origin.y - protocolIconHeight / 2 - view.location[1]);
							// This "title:index" string is the keyViews key, and redrawLines looks
							// child views up by it. For example, the first shadow of key "A"
							// becomes "A:1".
							shadowKey.version = p.title + ":" + sidx;
							view.keyViews.put(shadowKey.version, shadowView);
						}
					}
				}
			}
		}
		view.redrawLines();
	}

    // ---- from app/floatview/CurrentConfigView.2.java
	// Draws a line from each key's centre to the centre of each of its shadow keys.
	public final void redrawLines() {
		// Lines are cleared in every mode, so any lineMode other than 0 leaves no lines drawn.
		// invalidate still runs to repaint the cleared view.
		lineView.lines.clear();
		if (lineMode == 0) {
			for (MouseConfig p : bindings) {
				if (p != null) {
					FloatViewMappingKey parentKey = keyViews.get(p.title);
					if (parentKey != null) {
						int x = (int) parentKey.getX() + parentKey.getViewWidth() / 2;
						int y = (int) (parentKey.getY() + parentKey.getViewHeight() / 2);
						Point parentPoint = new Point(x, y);
						ArrayList<SettingsGroup> shadowKeys = p.pages;
						if (shadowKeys != null) {
							for (SettingsGroup shadowKey : shadowKeys) {
								if (shadowKey != null) {
									FloatViewMappingKey childKey = keyViews.get(shadowKey.version);
									if (childKey != null) {
										x = (int) childKey.getX() + childKey.getViewWidth() / 2;
										y = (int) (childKey.getY() + childKey.getViewHeight() / 2);
										Point childPoint = new Point(x, y);
										ShadowLineView.ShadowLine line = lineView.new ShadowLine(parentPoint, childPoint, 1.0f);
										lineView.lines.add(line);
									}
								}
							}
						}
					}
				}
			}
		}
		lineView.invalidate();
	}

    // ---- from app/floatview/CurrentConfigView.2.java
	// Resizes each weapon key view to its rect for the given config, keeping it centred.
	public final void layoutIcons(int id) {
		configId = id;
		resetShapes();
		WeaponDetectorClient man = WeaponDetectorClient.getInstance();
		Size deviceSize = man.getGameResolution();
		String profile = GameConfig.getInstance().currentName;
		int settingsGroup = GameConfig.getInstance().mode;
		GameSettings globalSettings = GameSettings.getInstance();
		MappingRectView v1 = (MappingRectView) keyViews.get("V1");
		if (v1 != null) {
			// Only V1 and V2 change their icon or outline here; the other keys are only resized.
			if (globalSettings.isWeaponShapeShown(profile)) {
				if (GamePackageRegistry.isNewStateGroup(settingsGroup)) {
					v1.showOutline(deviceSize.getWidth(), deviceSize.getHeight());
				} else {
					v1.setIcon(man.getWeaponIcon(configId));
				}
			} else {
				v1.setIcon(null);
				v1.setTitleString(context.getString(R.string.property_setting_touch_arms, 1));
			}
			MouseConfig gamepad = findMouseConfig("V1");
			// scalePercent is a percentage, so 150 gives a ratio of 1.5. If no config exists for
			// the key, -1.0 is passed instead.
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			// V1 and V2 share getRectV1 and differ only by the last index, 0 or 1. V7 and V8 share
			// getRectV7 in the same way.
			Rect rv1 = man.getWeaponRect(configId, ratio, 0);
			if (rv1 != null) {
				// Half the size difference shifts the view so its centre stays put while it grows
				// to the rect. For example, a 120-wide rect on an 80-wide view moves it 20 px
				// left.
				int x = (rv1.width() - v1.getWidth()) / 2;
				int y = (rv1.height() - v1.getHeight()) / 2;
				v1.setX(v1.getX() - x);
				v1.setY(v1.getY() - y);
				v1.setIconSize(rv1.width(), rv1.height());
			}
		}
		MappingRectView v2 = (MappingRectView) keyViews.get("V2");
		if (v2 != null) {
			if (globalSettings.isWeaponShapeShown(profile)) {
				if (GamePackageRegistry.isNewStateGroup(settingsGroup)) {
					v2.showOutline(deviceSize.getWidth(), deviceSize.getHeight());
				} else {
					v2.setIcon(man.getWeaponIcon(configId));
				}
			} else {
				v2.setIcon(null);
				v2.setTitleString(context.getString(R.string.property_setting_touch_arms, 2));
			}
			MouseConfig gamepad = findMouseConfig("V2");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv2 = man.getWeaponRect(configId, ratio, 1);
			if (rv2 != null) {
				int x = (rv2.width() - v2.getWidth()) / 2;
				int y = (rv2.height() - v2.getHeight()) / 2;
				v2.setX(v2.getX() - x);
				v2.setY(v2.getY() - y);
				v2.setIconSize(rv2.width(), rv2.height());
			}
		}
		MappingRectView v3 = (MappingRectView) keyViews.get("V3");
		if (v3 != null) {
			MouseConfig gamepad = findMouseConfig("V3");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv3 = man.getSightRect(configId, ratio);
			if (rv3 != null) {
				int x = (rv3.width() - v3.getWidth()) / 2;
				int y = (rv3.height() - v3.getHeight()) / 2;
				v3.setX(v3.getX() - x);
				v3.setY(v3.getY() - y);
				v3.setIconSize(rv3.width(), rv3.height());
			}
		}
		MappingRectView v4 = (MappingRectView) keyViews.get("V4");
		if (v4 != null) {
			MouseConfig gamepad = findMouseConfig("V4");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv4 = man.getSquatRect(configId, ratio);
			if (rv4 != null) {
				int x = (rv4.width() - v4.getWidth()) / 2;
				int y = (rv4.height() - v4.getHeight()) / 2;
				v4.setX(v4.getX() - x);
				v4.setY(v4.getY() - y);
				v4.setIconSize(rv4.width(), rv4.height());
			}
		}
		MappingRectView v5 = (MappingRectView) keyViews.get("V5");
		if (v5 != null) {
			MouseConfig gamepad = findMouseConfig("V5");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv5 = man.getVoldemortRect(configId, ratio);
			if (rv5 != null) {
				int x = (rv5.width() - v5.getWidth()) / 2;
				int y = (rv5.height() - v5.getHeight()) / 2;
				v5.setX(v5.getX() - x);
				v5.setY(v5.getY() - y);
				v5.setIconSize(rv5.width(), rv5.height());
			}
		}
		MappingRectView v7 = (MappingRectView) keyViews.get("V7");
		if (v7 != null) {
			MouseConfig gamepad = findMouseConfig("V7");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv7 = man.getProbeRect(configId, ratio, 0);
			if (rv7 != null) {
				int x = (rv7.width() - v7.getWidth()) / 2;
				int y = (rv7.height() - v7.getHeight()) / 2;
				v7.setX(v7.getX() - x);
				v7.setY(v7.getY() - y);
				v7.setIconSize(rv7.width(), rv7.height());
			}
		}
		MappingRectView v8 = (MappingRectView) keyViews.get("V8");
		if (v8 != null) {
			MouseConfig gamepad = findMouseConfig("V8");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv8 = man.getProbeRect(configId, ratio, 1);
			if (rv8 != null) {
				int x = (rv8.width() - v8.getWidth()) / 2;
				int y = (rv8.height() - v8.getHeight()) / 2;
				v8.setX(v8.getX() - x);
				v8.setY(v8.getY() - y);
				v8.setIconSize(rv8.width(), rv8.height());
			}
		}
		MappingRectView v9 = (MappingRectView) keyViews.get("V9");
		if (v9 != null) {
			MouseConfig gamepad = findMouseConfig("V9");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv9 = man.getSightSwitcherRect(configId, ratio);
			if (rv9 != null) {
				int x = (rv9.width() - v9.getWidth()) / 2;
				int y = (rv9.height() - v9.getHeight()) / 2;
				v9.setX(v9.getX() - x);
				v9.setY(v9.getY() - y);
				v9.setIconSize(rv9.width(), rv9.height());
			}
		}
		MappingRectView v10 = (MappingRectView) keyViews.get("V10");
		if (v10 != null) {
			MouseConfig gamepad = findMouseConfig("V10");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv10 = man.getJumpRect(configId, ratio);
			if (rv10 != null) {
				int x = (rv10.width() - v10.getWidth()) / 2;
				int y = (rv10.height() - v10.getHeight()) / 2;
				v10.setX(v10.getX() - x);
				v10.setY(v10.getY() - y);
				v10.setIconSize(rv10.width(), rv10.height());
			}
		}
		MappingRectView v11 = (MappingRectView) keyViews.get("V11");
		if (v11 != null) {
			MouseConfig gamepad = findMouseConfig("V11");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv11 = man.getBagRect(configId, ratio);
			if (rv11 != null) {
				int x = (rv11.width() - v11.getWidth()) / 2;
				int y = (rv11.height() - v11.getHeight()) / 2;
				v11.setX(v11.getX() - x);
				v11.setY(v11.getY() - y);
				v11.setIconSize(rv11.width(), rv11.height());
			}
		}
		MappingRectView v12 = (MappingRectView) keyViews.get("V12");
		if (v12 != null) {
			MouseConfig gamepad = findMouseConfig("V12");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv12 = man.getThrowRect(configId, ratio);
			if (rv12 != null) {
				int x = (rv12.width() - v12.getWidth()) / 2;
				int y = (rv12.height() - v12.getHeight()) / 2;
				v12.setX(v12.getX() - x);
				v12.setY(v12.getY() - y);
				v12.setIconSize(rv12.width(), rv12.height());
			}
		}
		MappingRectView v13 = (MappingRectView) keyViews.get("V13");
		if (v13 != null) {
			MouseConfig gamepad = findMouseConfig("V13");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv13 = man.getReloadRect(configId, ratio);
			if (rv13 != null) {
				int x = (rv13.width() - v13.getWidth()) / 2;
				int y = (rv13.height() - v13.getHeight()) / 2;
				v13.setX(v13.getX() - x);
				v13.setY(v13.getY() - y);
				v13.setIconSize(rv13.width(), rv13.height());
			}
		}
		MappingRectView v14 = (MappingRectView) keyViews.get("V14");
		if (v14 != null) {
			MouseConfig gamepad = findMouseConfig("V14");
			float ratio = gamepad != null ? gamepad.detectSize / 100.0f : -1.0f;
			Rect rv14 = man.getSightChooserRect(configId, ratio);
			if (rv14 != null) {
				int x = (rv14.width() - v14.getWidth()) / 2;
				int y = (rv14.height() - v14.getHeight()) / 2;
				v14.setX(v14.getX() - x);
				v14.setY(v14.getY() - y);
				v14.setIconSize(rv14.width(), rv14.height());
			}
		}
		// Set only after every key has been laid out.
		active = true;
	}

    // ---- from beltalix/CurrentConfigView.2.java
    /**
     * Both bindings and title must be non-null, because title.equals is called for every non-null
     * entry. Returns null when no binding has the title.
     */
    public final MouseConfig findMouseConfig(String title) {
        for (int k = 0; k < bindings.size(); k++) {
            MouseConfig config = bindings.get(k);
            if (config != null && title.equals(config.title)) {
                return config;
            }
        }
        return null;
    }

    // ---- from beltalix/CurrentConfigView.2.java
    /**
     * Shows one page of at most 60 keys. False shows keys 0 to 59, and true shows keys from index
     * 60 to the end. A null argument throws on unboxing.
     */
    public final void populateKeyIcons(Boolean checked) {
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            bottomPanel.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        gamepadLayout.setVisibility(View.GONE);
        editKeysLayout.removeAllViews();
        Resources res = context.getResources();
        int width = res.getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int height = res.getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
        int cols;
        // Portrait uses 5 columns (12 rows per page) and landscape uses 12 columns (5 rows per
        // page).
        if (screenWidth < screenHeight) {
            cols = 5;
        } else {
            cols = 12;
        }
        List<String> keys = DeviceState.getInstance().getDeviceConfig().getKeyNames();
        int iconExtra = res.getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press);
        // Half the growth of a pressed icon is used as spacing. For example, a width of 40 and a
        // pressed width of 48 give a padding of 4 and a step of 44.
        int iconPadding = (iconExtra - res.getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;

        int start = 0;
        int keyCount = TOTAL_KEYS_COUNT;
        if (checked) {
            start = TOTAL_KEYS_COUNT;
            keyCount = keys.size();
        }

        // With fewer than 60 keys, the second page is empty because start (60) is not below
        // keyCount.
        if (keys.size() < TOTAL_KEYS_COUNT) keyCount = keys.size();
        for (int idx = start; idx < keyCount; idx++) {
            String key = keys.get(idx);
            // A skipped "NONE" still takes up its grid cell, since the position comes from idx and
            // not from a running count.
            if ("NONE".equals(key)) continue;
            TextView tv = new TextView(context);
            tv.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
            String keyName;
            if ("JOYSTICK".equals(key)) {
                String msg = context.getResources().getString(R.string.combination_key) ;
                tv.setText(msg);
                keyName = "combination";
            } else {
                tv.setText(DeviceKeys.getKeyLabel(null, key));
                keyName = key;
            }
            // The hint holds the key name, or "combination" for the joystick, separately from the
            // visible label.
            tv.setHint(keyName);
            tv.setEnabled(true);
            tv.setClickable(false);
            tv.setBackground(res.getDrawable(R.drawable.float_mapping_gp_front));
            tv.setTextColor(0xFF00FFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(null, Typeface.BOLD);
            editKeysLayout.addView(tv);

            float gap = width + iconPadding;
            float gy = height + iconPadding;
            // idx % 60 is the slot within the page. In portrait, idx 67 gives slot 7, which is
            // column 2, row 1.
            int col = idx % TOTAL_KEYS_COUNT % cols;
            int row = idx % TOTAL_KEYS_COUNT / cols;

            tv.setX(col * gap);
            tv.setY(row * gy);
        }

        // Records which page is currently shown.
        isLoaded = checked;
    }

    // ---- from beltalix/CurrentConfigView.2.java
    /**
     * Writes the centre of each mapping key back into the detector's key points and saves them
     * once after every entry is updated.
     */
    public final void updateDetectorPoints() {
        WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
        int mode = GameConfig.getInstance().mode;
        if (!detector.isModeSupported(mode)) return ;

        if (entryMap == null) return;
        Point point;
        int dk;
        String name;
        Resources res = context.getResources();
        int height = res.getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);

        int deviceIndex = configManager.deviceIndex ;
        for (Iterator<String> it = entryMap.keySet().iterator(); it.hasNext();) {
            String s = it.next();
            FloatViewMappingKey sp = entryMap.get(s);
            if (sp == null) continue;
            int widthDot = sp.getViewWidth() / 2;
            int heightDot = height / 2;
            // The centre uses the pressed icon height rather than the view's own height.
            point = new Point(
                    (int) (sp.getX() + widthDot + location[0]),
                    (int) (sp.getY() + heightDot + location[1]));

            int max = detector.keyConfig != null ? 8 : 0;
            // The index of the matching detector key name. It ends at 8 when nothing matches, and
            // then the switch leaves every point unchanged.
            for (dk = 0; dk < max; dk++) {
                name = WeaponDetectorClient.getKeyName(deviceIndex, dk);
                if (s.equals(name)) break;
            }
            // Indices 0 to 7 map in order to accelerate, brake, up, down, left, right, off and
            // horn.
            switch(dk) {
                case 0:
                    detector.keyConfig.accelerate = new Point(point);
                    break;
                case 1:
                    detector.keyConfig.brake = new Point(point);
                    break;
                case 2:
                    detector.keyConfig.up = new Point(point);
                    break;
                case 3:
                    detector.keyConfig.down = new Point(point);
                    break;
                case 4:
                    detector.keyConfig.left = new Point(point);
                    break;
                case 5:
                    detector.keyConfig.right = new Point(point);
                    break;
                case 6:
                    detector.keyConfig.off = new Point(point);
                    break;
                case 7:
                    detector.keyConfig.horn = new Point(point);
                    break;
            }
        }

        detector.saveKeyPoints();
    }

    // ---- from beltalix/CurrentConfigView.2.java
    /**
     * Does the reverse of updateDetectorPoints: it turns each stored centre point into a top-left
     * position for the view.
     */
    public final void placeDetectorViews() {
        WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
        int mode = GameConfig.getInstance().mode;
        if (!detector.isModeSupported(mode)) return ;

        int max = detector.keyConfig != null ? 8 : 0;
        if(max <= 0) return;
        int deviceIndex = configManager.deviceIndex ;
        Context ctx = context;
        Resources res = ctx.getResources();
        int height = res.getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
        Point point;
        String name;

        for (int dk = 0; dk < max; dk++) {
            name = WeaponDetectorClient.getKeyName(deviceIndex, dk);
            // Key names the device does not support get no view.
            if (!DeviceKeys.isKeySupported(null, name)) continue;
            FloatViewMappingKey sp = entryMap.get(name);
            // Missing views are created hidden and put into entryMap, so that updateDetectorPoints
            // picks them up later.
            if (sp == null) {
                sp = new FloatViewMappingKey(ctx);
                sp.setKeyAndDesc(name, "");
                sp.setShowPressed(false);
                sp.setVisibility(View.GONE);
                float widthDot = sp.getViewWidth() / 2.0F;
                float heightDot = height / 2.0F;
                keyContainer.addView(sp);
                point = detector.getKeyPoint(configId, dk);
                sp.setX(point.x - widthDot - location[0]);
                sp.setY(point.y - heightDot - location[1]);
                entryMap.put(name, sp);
            } else {
                float widthDot = sp.getViewWidth() / 2.0F;
                float heightDot = height / 2.0F;
                point = detector.getKeyPoint(configId, dk);
                sp.setX(point.x - widthDot - location[0]);
                sp.setY(point.y - heightDot - location[1]);
            }
        }
    }

    // ---- from beltalix/CurrentConfigView.2.java
    /**
     * Focusing marks a single key, while unfocusing clears the focus on every key view.
     */
    public final void setKeyFocus(String key, boolean focused) {
        if (focused) {
            FloatViewMappingKey keyView = keyViews.get(key);
            if (keyView == null) {
                return;
            }
            // Continues only when the key passes isValidVersion and is "V1" or "V2".
            if (!MouseConfig.isValidVersion(key) || !"V1".equals(key) && !"V2".equals(key)) {
                return;
            }
            keyView.setFocused(true);

            if (GameSettings.getInstance().isWeaponShapeShown(GameConfig.getInstance().currentName)) {
                int x = (int) keyView.getX();
                int y = (int) keyView.getY();
                int width = keyView.getViewWidth();
                int height = keyView.getViewHeight();
                OverlayManager overlayManager = OverlayManager.getInstance();
                Rect rect = new Rect(x, y, x + width, y + height);
                // Arrows are placed above, below, left and right of the key
                if (overlayManager.arrowViews == null) {
                    overlayManager.arrowViews = new StepMoveView[4];
                    overlayManager.arrowParams = new WindowManager.LayoutParams[4];
                    for (int i = 0; i < overlayManager.arrowViews.length; i++) {
                        overlayManager.arrowViews[i] = new StepMoveView(context, i, touchListener);
                        if (overlayManager.arrowParams[i] == null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            overlayManager.arrowParams[i] = params;
                            params.format = PixelFormat.RGBA_8888;
                            // Not focusable, so input stays with other windows. No layout limits,
                            // so an arrow may extend past the screen edge next to a key at the
                            // border.
                            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                            if (Build.VERSION.SDK_INT >= 28) {
                                (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            }
                            params.type = OverlayManager.getWindowType();
                            // Top-start gravity makes x and y offsets from the top-left corner,
                            // which matches the key rectangle.
                            params.gravity = Gravity.TOP | Gravity.START;
                            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            StepMoveView arrow = overlayManager.arrowViews[i];
                            // Index 0 goes above the key, 1 below, 2 to the left and 3 to the
                            // right, each centred on the key's matching edge.
                            if (i == 0) {
                                params.x = rect.centerX() - arrow.getViewWidth() / 2;
                                params.y = rect.top - arrow.getViewHeight();
                            } else if (i == 1) {
                                params.x = rect.centerX() - arrow.getViewWidth() / 2;
                                params.y = rect.bottom;
                            } else if (i == 2) {
                                params.x = rect.left - arrow.getViewWidth();
                                params.y = rect.centerY() - arrow.getViewHeight() / 2;
                            } else if (i == 3) {
                                params.x = rect.right;
                                params.y = rect.centerY() - arrow.getViewHeight() / 2;
                            }
                        }
                        overlayManager.addView(overlayManager.arrowViews[i], overlayManager.arrowParams[i]);
                    }
                }
                // This path returns before updateOverlays.
                return;
            }
        } else {
            for (FloatViewMappingKey keyView : keyViews.values()) {
                keyView.setFocused(false);
            }
        }
        OverlayManager.getInstance().refresh();
    }

    // ---- from beltalix/CurrentConfigView.2.java
    /**
     * Does nothing when pendingKey has no view. For the joystick, the radius comes from the first
     * "JOYSTICK" binding.
     */
    public final void highlightPendingKey() {
        FloatViewMappingKey keyView = keyViews.get(pendingKey);
        if (keyView == null) return;
        if ("JOYSTICK".equals(pendingKey)) {
            MouseConfig config;
            for (int k = 0; k < bindings.size(); k++) {
                config = bindings.get(k);
                if (config != null && "JOYSTICK".equals(config.title)) {
                    keyView.setRadius(config.joystickRadius);
                    break;
                }
            }
        }
        keyView.setShowPressed(true);
    }

    // ---- from floatview/CurrentConfigView.java
    /**
     * Returns the key value of the first binding titled "MOUSE" in the config stored for the
     * current device and game. Returns null when no config resolves (id below 0) or no such
     * binding exists.
     */
    private String getMouseLockKey() {
        Device.DeviceEntry entry = Device.getInstance().getEntryById(DeviceState.getInstance().deviceIndex);
        int configId = DbManager.getInstance().resolveConfigId(entry.getConfig().getName(), entry.getMacOrAddress(), GameConfig.getInstance().currentName);
        if (configId >= 0) {
            DbManager db = DbManager.getInstance();
            String configName = GameConfig.getInstance().currentName;
            ArrayList<MouseConfig> keyInfos = db.getKeyInfos(configId);
            if (keyInfos.size() > 0) {
                for (int i = 0; i < keyInfos.size(); i++) {
                    MouseConfig keyInfo = keyInfos.get(i);
                    if (keyInfo != null && "MOUSE".equals(keyInfo.title)) {
                        return keyInfo.label;
                    }
                }
            }
        }
        return null;
    }

    // ---- from floatview/CurrentConfigView.java
    /**
     * A locked view re-applies the whole stored config. An unlocked but active view only refreshes
     * the direct-input flag. Either way, the mini info overlay is torn down and restored
     * afterwards.
     */
    public static void applyConfig(CurrentConfigView view) {
        String configName = GameConfig.getInstance().currentName;
        if (view.hasV9) {
            DeviceInfo.getInstance().reloadWeapon();
        }
        if (view.isLocked) {
            GameConfig.getInstance().applyConfig(view.context, DeviceState.getInstance().deviceIndex, configName);
            // Clears the in-memory bindings, so a later save writes no keys until they are filled
            // again.
            view.bindings = new ArrayList<>();
        } else if (view.active) {
            WeaponDetectorClient.getInstance().setDirectInput(GameConfig.getInstance().hasDirectInput());
        }
        final OverlayManager mInfoViewRef = OverlayManager.miniInfoView();
        // The current view is detached and its reference cleared before hiding, so restoreState
        // starts without a stale view.
        if (mInfoViewRef.currentConfigView != null) {
            mInfoViewRef.removeView(mInfoViewRef.currentConfigView);
            mInfoViewRef.currentConfigView = null;
        }
        OverlayManager.miniInfoView().hideOverlay(true);
        OverlayManager.miniInfoView().refresh();
        OverlayManager.miniInfoView().stopTimers();
        OverlayManager.miniInfoView().restoreState();
    }

    // ---- from floatview/CurrentConfigView.java
    /**
     * All database writes share one transaction. It commits only if setTransactionSuccessful is
     * reached without an exception; otherwise endTransaction rolls everything back and the save
     * ends with the failure toast. The database is always closed afterwards.
     */
    public static void saveConfig(final CurrentConfigView view, boolean fromSwitch) {
        final Context context = view.context;
        GameConfig gameConfig = GameConfig.getInstance();
        DbManager dbManager = DbManager.getInstance();
        SQLiteDatabase database = dbManager.getWritableDb();
        database.beginTransaction();
        try {
            DeviceState deviceState = DeviceState.getInstance();
            WeaponDetectorClient servicer = WeaponDetectorClient.getInstance();
            // The service reloads only when this view's config differs from the one it already
            // holds.
            if (view.configId != servicer.getConfigId()) {
                String configName = gameConfig.currentName;
                dbManager.bindDevice(view.configId, deviceState.getConfigId(), deviceState.getDeviceName(), configName);
                servicer.loadConfig(gameConfig.currentName, true, false);
            }
            Pair<Integer, String> configPair = view.currentConfigPair;
            if (configPair != null) {
                String configName = gameConfig.currentName;
                dbManager.deleteConfigData(configPair.first);
            } else {
                // No stored config yet: create a default one named after the device and its connection
                Device device = Device.getInstance();
                Device.DeviceConfig deviceConfig = deviceState.getDeviceConfig();
                // The name is the default label and the device display name, joined by "-".
                // Connection type 0 adds a Bluetooth suffix and type 1 a USB suffix; any other
                // type adds none.
                String name = context.getResources().getString(R.string.default_config) + "-" + deviceConfig.getDisplayMame();
                if (deviceConfig.isKeySupported("MOUSE")) {
                    if (device.getEntryById(deviceState.deviceIndex).channel == 0) {
                        name = name + "-" + context.getString(R.string.device_connection_bluetooth_s);
                    } else if (device.getEntryById(deviceState.deviceIndex).channel == 1) {
                        name = name + "-" + context.getString(R.string.device_connection_usb_s);
                    }
                }
                // The returned row id is narrowed to int to match the Pair's key type.
                int newConfigId = (int) dbManager.insertConfig(deviceState.getConfigId(), gameConfig.currentName, name, 0, "", "");
                // Storing the new pair lets the code below read it, and makes later saves take the
                // markConfigUsed branch.
                view.currentConfigPair = new Pair<>(newConfigId, name);
                String deviceKey = deviceState.getConfigId();
                String deviceName = deviceState.getDeviceName();
                String configName = gameConfig.currentName;
                dbManager.bindDevice(view.currentConfigPair.first.intValue(), deviceKey, deviceName, configName);
            }

            // One MacroItem is reused. setPosition overwrites it with each binding before it is
            // saved.
            MacroItem macroKeyInfo = new MacroItem();
            macroKeyInfo.key = gameConfig.currentName;
            macroKeyInfo.index = view.currentConfigPair.first.intValue();
            String configName = view.currentConfigPair.second;

            for (int i = 0; i < view.bindings.size(); i++) {
                MouseConfig keyInfo = view.bindings.get(i);
                if (keyInfo != null && (keyInfo.hasValidTitle() || DeviceKeys.isKeySupported(null, keyInfo.title))) {
                    macroKeyInfo.setPosition(keyInfo);
                    dbManager.saveKeyInfo(macroKeyInfo);
                }

                // A key that maps to the single protocol byte 56 also pushes its mouse settings to the device
                List<Byte> keys = DeviceKeys.getProtocolKeys(deviceState.deviceIndex, keyInfo.title);
                if (keys.size() == 1 && keys.get(0) == 56) {
                    // The single factor is passed for both axes.
                    DeviceInfo.getInstance().setMouseFactor(deviceState.deviceIndex, keyInfo.mouseSensitivity, keyInfo.mouseSensitivity, keyInfo.mouseSpeedHorizontalSensitivity, keyInfo.mouseSpeedVerticalSensitivity, keyInfo.origin);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Nothing was stored: the editor stays open with its keys, and says so.
            OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_fail), true);
            return;
        } finally {
            database.endTransaction();
            dbManager.closeDatabase();
        }
        view.updateDetectorPoints();
        // packet 15 again, with the detection areas (V1 to V5) as saved
        WeaponDetectorClient.getInstance().startDetector(WeaponDetectorClient.getInstance().detectConfig);

        // When called from a switch, the view stays shown and the mini info is not refreshed.
        if (!fromSwitch) {
            view.hide();
            OverlayManager.miniInfoView().refreshMiniInfo();
        }

        OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_success), true);
        // applyAfterSave is one-shot. It locks the view so the next applyConfig re-applies the
        // full config, and it is cleared on every call.
        if (view.applyAfterSave) {
            view.isLocked = true;
        }
        view.applyAfterSave = false;
    }

    // ---- from floatview/CurrentConfigView.2.java
    // Clamps the point into the rectangle; right and bottom edges are exclusive.
    public static Point clampPoint(CurrentConfigView view, Point point, Rect rect) {
        int x = point.x;
        int y = point.y;
        int left = rect.left;
        // For example, Rect(0, 0, 100, 50) and point (150, -5) give (99, 0).
        if (x < left) {
            x = left;
        } else {
            int right = rect.right;
            if (x >= right) {
                x = right - 1;
            }
        }
        int top = rect.top;
        if (y < top) {
            y = top;
        } else {
            int bottom = rect.bottom;
            if (y >= bottom) {
                y = bottom - 1;
            }
        }
        return new Point(x, y);
    }

    // ---- from floatview/CurrentConfigView.2.java
    /**
     * Refreshes each bound key cell's shade, badges and description from its MouseConfig.
     */
    public static void refreshKeyCells(CurrentConfigView v) {
        for (int i = 0; i < v.bindings.size(); i++) {
            MouseConfig mouseConfig = v.bindings.get(i);
            if (mouseConfig != null) {
                // Key views are found by binding title; null bindings and titles without a view
                // are skipped.
                FloatViewMappingKey floatViewMappingKey = v.keyViews.get(mouseConfig.title);
                if (floatViewMappingKey != null) {
                    boolean shade;
                    int type = mouseConfig.type;
                    // Type 2 bindings are always shaded, type 0 only for the listed codes, and any
                    // other type never.
                    if (type != 2) {
                        if (type == 0) {
                            int code = mouseConfig.touchStyle;
                            shade = code == 6 || code == 10 || code == 11 || code == 12 || code == 19 || code == 20 || code == 13 || code == 14 || code == 15 || code == 16 || code == 17 || code == 18 || code == 21 || code == 23 || code == 24 || code == 25 || code == 26 || code == 30 || code == 31 || code == 32 || code == 29;
                        } else {
                            shade = false;
                        }
                    } else {
                        shade = true;
                    }
                    floatViewMappingKey.setImageShade(shade);
                    // The three badges apply only to type 0 bindings with code at most 1, each
                    // following its own field being 1. INVISIBLE rather than GONE keeps the
                    // badge's space in the layout.
                    boolean showAssist = mouseConfig.type == 0 && mouseConfig.touchStyle <= 1 && mouseConfig.fpsStyle == 1;
                    if (floatViewMappingKey.assistText != null) {
                        floatViewMappingKey.assistText.setVisibility(showAssist ? View.VISIBLE : View.INVISIBLE);
                    }
                    boolean showWeaponDetect = mouseConfig.type == 0 && mouseConfig.touchStyle <= 1 && mouseConfig.speed == 1;
                    if (floatViewMappingKey.weaponDetectText != null) {
                        floatViewMappingKey.weaponDetectText.setVisibility(showWeaponDetect ? View.VISIBLE : View.INVISIBLE);
                    }
                    boolean showRelockMouse = mouseConfig.type == 0 && mouseConfig.touchStyle <= 1 && mouseConfig.mouseLockAgain == 1;
                    if (floatViewMappingKey.relockMouseText != null) {
                        floatViewMappingKey.relockMouseText.setVisibility(showRelockMouse ? View.VISIBLE : View.INVISIBLE);
                    }
                    floatViewMappingKey.setDesc(mouseConfig.label);
                }
            }
        }
    }

    // ---- from floatview/CurrentConfigView.2.java
    /**
     * Handles one pressed key while editing. editMode 0 assigns a single key to lastKey; any other
     * editMode builds a two-key combination from lastKey and currentUrl.
     */
    public static void onKeyChanged(CurrentConfigView view, String key, String label) {
        if ("M1".equals(key)) {
            // An M1 press only records its time and returns. M1 reaches the assignment below only
            // as a second press within 200 ms of the first, and that accepted press leaves
            // lastClickTime unchanged.
            if (view.lastClickTime == 0 || System.currentTimeMillis() - view.lastClickTime > 200) {
                view.lastClickTime = System.currentTimeMillis();
                return;
            }
        } else if ("M3".equals(key) && view.editMode == 0) {
            // A second M3 press shortly after the first one stands for the wheel.
            if (view.lastClickTime <= 0 || System.currentTimeMillis() - view.lastClickTime > 400) {
                // Unlike M1, a first M3 press still falls through and is assigned as M3. A second
                // press within 400 ms then replaces it with WHEEL.
                view.lastClickTime = System.currentTimeMillis();
            } else {
                key = "WHEEL";
                label = DeviceKeys.getKeyLabel(null, key);
            }
        } else {
            // Any other key clears the timer, so two M1 or M3 presses with a different key between
            // them never pair.
            view.lastClickTime = 0;
        }
        String mouseLockKey = view.getMouseLockKey();
        if (view.editMode == 0) {
            // Navigate keys can be assigned only when configIndex is 2. Otherwise they are refused
            // and countText is disabled.
            if (DeviceKeys.isNavigate(view.configManager.configIndex, key) && view.configManager.configIndex != 2) {
                view.lastKey = null;
                view.hintText2.setText("");
                view.hintText.setText(R.string.navigatekey_disable);
                view.countText.setTextColor(view.context.getResources().getColor(R.color.color_gray_80));
                view.countText.setClickable(false);
            } else if (key != null && key.equals(mouseLockKey)) {
                view.lastKey = null;
                view.hintText2.setText("");
                view.hintText.setText(R.string.mouselockkey_cannot_set);
            } else {
                view.lastKey = key;
                if (label != null) {
                    view.hintText2.setText(label);
                }
                view.countText.setTextColor(view.context.getResources().getColor(R.color.colorAccent));
                view.countText.setClickable(true);
                if (view.keyViews.get(key) == null) {
                    view.hintText.setText("");
                } else {
                    view.hintText.setText(R.string.shadowkey_hint);
                }
            }
            // Single-key mode returns here, so the combination checks below never run. In the
            // mouse-lock branch countText keeps whatever state it had.
            return;
        } else if (view.editState == 0) {
            if (DeviceKeys.isNavigate(view.configManager.configIndex, key) && view.configManager.configIndex != 2) {
                view.lastKey = null;
                view.hintText2.setText("");
                view.hintText.setText(R.string.navigatekey_disable);
            } else if (key != null && key.equals(view.currentUrl)) {
                view.lastKey = null;
                view.hintText2.setText("");
                view.hintText.setText(R.string.key_cannot_same);
            } else if (key != null && key.equals(mouseLockKey)) {
                view.lastKey = null;
                view.hintText2.setText("");
                view.hintText.setText(R.string.mouselockkey_cannot_set);
            } else {
                view.lastKey = key;
                view.hintText.setText("");
                if (label != null) {
                    view.hintText2.setText(label);
                    // Only a key that arrives with a label fires firstKeyIcon's click handler. A
                    // key without a label is stored without it.
                    view.firstKeyIcon.performClick();
                }
            }
            if (view.lastKey != null && view.lastKey.equals(view.currentUrl)) {
                view.lastKey = null;
                view.hintText2.setText("");
                view.hintText.setText(R.string.key_cannot_same);
            }
        } else if (DeviceKeys.isNavigate(view.configManager.configIndex, key) && view.configManager.configIndex != 2) {
            view.currentUrl = null;
            view.firstKeyIcon.setText("");
            view.hintText.setText(R.string.navigatekey_disable);
        } else if (key == null || !key.equals(view.lastKey)) {
            if (key != null && key.equals(mouseLockKey)) {
                view.currentUrl = null;
                view.firstKeyIcon.setText("");
                view.hintText.setText(R.string.mouselockkey_cannot_set);
            } else {
                view.currentUrl = key;
                if (label != null) {
                    view.firstKeyIcon.setText(label);
                }
                view.hintText.setText("");
            }
        } else {
            view.currentUrl = null;
            view.firstKeyIcon.setText("");
            view.hintText.setText(R.string.key_cannot_same);
        }
        // The countText control is enabled only while both halves of the combination show a label.
        // Clearing either half disables it again.
        if (TextUtils.isEmpty(view.hintText2.getText().toString()) || TextUtils.isEmpty(view.firstKeyIcon.getText().toString())) {
            view.countText.setTextColor(view.context.getResources().getColor(R.color.color_gray_80));
            view.countText.setClickable(false);
            return;
        }
        view.countText.setTextColor(view.context.getResources().getColor(R.color.colorAccent));
        view.countText.setClickable(true);
        // Combination keys are stored under "first_second". For example, lastKey "A" and
        // currentUrl "B" look up "A_B", and a hit means the combination already exists, so the
        // shadow hint is shown.
        if (view.keyViews.get(view.lastKey + "_" + view.currentUrl) != null) {
            view.hintText.setText(R.string.shadowkey_hint);
        }
    }

    // ---- from floatview/CurrentConfigView.2.java
    /**
     * Sets which key cells, entry views and shape views are visible for the given mode; mode 1 and
     * mode 3 have their own rules below.
     */
    public static void updateKeyVisibility(CurrentConfigView view, int mode) {
        view.redrawLines();
        HashMap<String, SimulatorKeyView> shapeViews = view.shapeViews;
        HashMap<String, FloatViewMappingKey> keyViews = view.keyViews;
        HashMap<String, FloatViewMappingKey> entryMap = view.entryMap;

        // Mode 1 shows only the entryMap views and hides every key view, with each shape view
        // following its key.
        if (mode == 1) {
            for (String key : entryMap.keySet()) {
                FloatViewMappingKey floatViewMappingKey = entryMap.get(key);
                if (floatViewMappingKey != null) {
                    floatViewMappingKey.setVisibility(View.VISIBLE);
                }
            }
            for (String key : keyViews.keySet()) {
                FloatViewMappingKey floatViewMappingKey = keyViews.get(key);
                if (floatViewMappingKey != null) {
                    floatViewMappingKey.setVisibility(View.GONE);
                    SimulatorKeyView shapeView = shapeViews.get(key);
                    if (shapeView != null) {
                        shapeView.setVisibility(floatViewMappingKey.getVisibility());
                    }
                }
            }
            return;
        }

        for (String key : entryMap.keySet()) {
            FloatViewMappingKey floatViewMappingKey = entryMap.get(key);
            if (floatViewMappingKey != null) {
                floatViewMappingKey.setVisibility(View.GONE);
            }
        }
        // Every mode except 1 hides the entryMap views. Mode 0 shows titles that
        // MouseConfig.isValidVersion rejects, while other modes show the titles it accepts and
        // then apply the per-title rules below.
        for (int j = 0; j < view.bindings.size(); j++) {
            MouseConfig mouseConfig = view.bindings.get(j);
            if (mouseConfig != null) {
                String title = mouseConfig.title;
                if (title != null) {
                    FloatViewMappingKey floatViewMappingKey = keyViews.get(title);
                    if (floatViewMappingKey != null) {
                        boolean isValidVersion = MouseConfig.isValidVersion(title);
                        boolean visible = (mode == 0 && !isValidVersion) || (mode != 0 && isValidVersion);
                        // A grayed key stays visible but marked, while a hidden key is set to
                        // GONE. V14 is always gray, V11 grays when smart detection is off, and
                        // titles not listed here are filtered against the macro key list.
                        if (visible && mode != 0) {
                            if ("V3".equals(title)) {
                                if (!GameSettings.getInstance().isSightMode()) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    floatViewMappingKey.setGray(false);
                                }
                            } else if ("V4".equals(title) || "V5".equals(title)) {
                                if (!GameSettings.getInstance().isFigureMode()) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    floatViewMappingKey.setGray(false);
                                }
                            } else if ("V6".equals(title)) {
                                if (!GameSettings.getInstance().isMultiFingerMode()) {
                                    visible = false;
                                }
                            } else if ("V7".equals(title) || "V8".equals(title)) {
                                if (!GameSettings.getInstance().isProbeSightMode()) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    floatViewMappingKey.setGray(false);
                                }
                            } else if ("V9".equals(title)) {
                                if (!GameSettings.getInstance().isSightSwitcherMode()) {
                                    visible = false;
                                }
                            } else if ("V10".equals(title) || "V12".equals(title)) {
                                if (!GameSettings.getInstance().isSmartDetect(GameConfig.getInstance().currentName)) {
                                    visible = false;
                                }
                            } else if (!"V11".equals(title)) {
                                if ("V13".equals(title)) {
                                    if (!GameSettings.getInstance().isReloadMode()) {
                                        visible = false;
                                    }
                                } else if ("V14".equals(title)) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    String name = GameConfig.getInstance().currentName;
                                    boolean contains = false;
                                    for (int k = 0; k < MacroBuilder.keyCount(name); k++) {
                                        if (MacroBuilder.keyTitle(k).equals(title)) {
                                            contains = true;
                                            break;
                                        }
                                    }
                                    // Mode 3 keeps only the macro keys, other modes hide them.
                                    if (mode == 3 ? !contains : contains) {
                                        visible = false;
                                    }
                                }
                            } else {
                                if (!GameSettings.getInstance().isSmartDetect(GameConfig.getInstance().currentName)) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    floatViewMappingKey.setGray(false);
                                }
                            }
                        }
                        floatViewMappingKey.setVisibility(visible ? View.VISIBLE : View.GONE);
                        ArrayList<SettingsGroup> pages = mouseConfig.pages;
                        if (pages != null) {
                            for (SettingsGroup page : pages) {
                                floatViewMappingKey = keyViews.get(page.version);
                                if (floatViewMappingKey != null) {
                                    // Page views are shown only in mode 0, regardless of the
                                    // parent key's visibility.
                                    floatViewMappingKey.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                        SimulatorKeyView shapeView = shapeViews.get(title);
                        if (shapeView != null) {
                            shapeView.setVisibility(floatViewMappingKey.getVisibility());
                        }
                    }
                }
            }
        }
    }

    // ---- from floatview/CurrentConfigView.3.java
	/**
	 * Re-applies text, colour, background and clickability to every key from bindings, the quick
	 * key, device support and the mouse binding. setEnabled is only ever called with false here,
	 * so a key disabled by one call stays disabled on later calls of this method.
	 */
	public final void refreshButtons() {
		if (keyViews == null) {
			return;
		}
		for (int i = 0; i < bindings.size(); i++) {
			MouseConfig mouseConfig = bindings.get(i);
			TextView label = null;
			View keyView = null;

			if (comboMode) {
				for (int k = 0; k < editKeysLayout.getChildCount(); k++) {
					View child = editKeysLayout.getChildAt(k);
					if (child instanceof TextView) {
						TextView textView0 = (TextView) child;
						// Combo-mode keys are found by their hint, not by a field. Only the first
						// TextView whose hint equals the binding title is updated. A binding with
						// no matching child is skipped.
						if (mouseConfig.title.equals(textView0.getHint())) {
							label = textView0;
							keyView = child;
							break;
						}
					}
				}
				// keyView is the same object as label here, so checking label alone covers both.
				if (label == null)
					continue;
				// A binding with pages and at least 5 keys hides its label text and makes the view
				// clickable. Anything less shows the plain cyan label and is not clickable.
				if (mouseConfig.pages != null && mouseConfig.getKeyCount() >= 5) {
					label.setTextColor(Color.TRANSPARENT);
					keyView.setClickable(true);
				} else {
					label.setTextColor(Color.CYAN);
					keyView.setClickable(false);
				}
				// MOUSE and WHEEL keep their current background here. Their colour is set again by
				// the final pass at the end of this method.
				if (!"MOUSE".equals(mouseConfig.title)
						&& !"WHEEL".equals(mouseConfig.title)) {
					// A "combination" child always gets the front background, even when keyViews
					// has an entry for its title.
					if (this.keyViews.get(mouseConfig.title) != null
							&& !"combination".equals(label.getHint())) {
						keyView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.bg_point_shadow_circle));
					} else {
						keyView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.float_mapping_gp_front));
					}
				}
				continue;
			}
			if ("A".equals(mouseConfig.title)) {
				label = this.labelA;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "A"));
					label.setClickable(false);
				}
				// The colour is derived from the label's current text colour. Any colour left from
				// an earlier call therefore feeds into this one.
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "A"));
				// An entry in keyViews for the key selects the shadow-circle background. With no
				// entry the key gets the front background.
				if (this.keyViews.get("A") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("B".equals(mouseConfig.title)) {
				label = this.labelB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "B"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "B"));
				if (this.keyViews.get("B") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("M".equals(mouseConfig.title)) {
				label = this.labelM;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "M"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "M"));
				if (this.keyViews.get("M") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("H".equals(mouseConfig.title)) {
				// H is drawn as text in labelH only when it is simulated. Otherwise it is drawn as
				// the logo in logoView, and image resource 0 clears the logo for a multi-key
				// binding.
				if (DeviceKeys.isSimulated("H")) {
					label = this.labelH;
					if (mouseConfig.pages != null
							&& mouseConfig.getKeyCount() >= 5) {
						label.setText("");
						label.setClickable(true);
					} else {
						label.setText(DeviceKeys.getKeyLabel(null, "H"));
						label.setClickable(false);
					}
					label.setTextColor(DeviceKeys.getColor(
							label.getCurrentTextColor(), null, "H"));
					if (this.keyViews.get("H") == null) {
						label.setBackground(context.getResources()
								.getDrawable(
										R.drawable.float_mapping_gp_front));
					} else {
						label.setBackground(context.getResources()
								.getDrawable(
										R.drawable.bg_point_shadow_circle));
					}
				} else {
					if (mouseConfig.pages != null
							&& mouseConfig.getKeyCount() >= 5) {
						this.logoView.setImageResource(0);
						this.logoView.setClickable(true);
					} else {
						this.logoView.setImageResource(R.drawable.logo);
						this.logoView.setClickable(false);
					}
					if (this.keyViews.get("H") != null) {
						this.logoView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.bg_point_shadow_circle));
					} else {
						this.logoView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.float_mapping_gp_front));
					}
				}
			} else if ("LB".equals(mouseConfig.title)) {
				label = this.labelLB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LB"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LB"));
				if (this.keyViews.get("LB") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LT".equals(mouseConfig.title)) {
				label = this.labelLT;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LT"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LT"));
				if (this.keyViews.get("LT") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LB_A".equals(mouseConfig.title)) {
				label = this.labelLBA;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LB_A"));
				if (this.keyViews.get("LB_A") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LB_B".equals(mouseConfig.title)) {
				label = this.labelLBB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LB_B"));
				if (this.keyViews.get("LB_B") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LT_A".equals(mouseConfig.title)) {
				label = this.labelLTA;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LT_A"));
				if (this.keyViews.get("LT_A") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LT_B".equals(mouseConfig.title)) {
				label = this.labelLTB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LT_B"));
				if (this.keyViews.get("LT_B") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("EXT1".equals(mouseConfig.title)) {
				label = this.labelExt1;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "EXT1"));
				if (this.keyViews.get("EXT1") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			}

		}
		// Grey out the key that is bound as the quick key
		String quickKey = GameSettings.getInstance().getQuickKeyName(
				DeviceState.getInstance().deviceIndex);
		int quickKeyColor = context.getResources()
				.getColor(R.color.color_gray_80);
		// The passes in this method run in a fixed order: bindings, then quick key, then
		// unsupported keys, then mouse keys. Each pass overwrites the colour and state set by the
		// one before, so moving a pass changes which look wins.
		if (comboMode) {
			for (int i = 0; i < editKeysLayout.getChildCount(); i++) {
				View child = editKeysLayout.getChildAt(i);
				if (child instanceof TextView) {
					TextView quickKeyLabel = (TextView) child;
					// Unlike the fixed-label branch, this calls equals on quickKey itself, so in
					// combo mode getQuickKeyName must not return null.
					if (quickKey.equals(quickKeyLabel.getHint())) {
						quickKeyLabel.setTextColor(quickKeyColor);
						child.setClickable(true);
						child.setEnabled(false);
						break;
					}
				}
			}
		} else {
			// Literal-first equals lets a null quickKey simply match nothing in this mode.
			if ("A".equals(quickKey)) {
				this.labelA.setText(DeviceKeys.getKeyLabel(null, "A"));
				this.labelA.setTextColor(quickKeyColor);
				this.labelA.setClickable(true);
				this.labelA.setEnabled(false);
			} else if ("B".equals(quickKey)) {
				this.labelB.setText(DeviceKeys.getKeyLabel(null, "B"));
				this.labelB.setTextColor(quickKeyColor);
				this.labelB.setClickable(true);
				this.labelB.setEnabled(false);
			} else if ("M".equals(quickKey)) {
				this.labelM.setText(DeviceKeys.getKeyLabel(null, "M"));
				this.labelM.setTextColor(quickKeyColor);
				this.labelM.setClickable(true);
				this.labelM.setEnabled(false);
			} else if ("H".equals(quickKey)) {
				this.logoView.setImageResource(R.drawable.logo_gray);
				this.logoView.setClickable(true);
				this.logoView.setEnabled(false);
			} else if ("LB".equals(quickKey)) {
				this.labelLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
				this.labelLB.setTextColor(quickKeyColor);
				this.labelLB.setClickable(true);
				this.labelLB.setEnabled(false);
				this.labelLBA.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
				this.labelLBA.setTextColor(quickKeyColor);
				this.labelLBA.setClickable(true);
				this.labelLBA.setEnabled(false);
				this.labelLBB.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
				this.labelLBB.setTextColor(quickKeyColor);
				this.labelLBB.setClickable(true);
				this.labelLBB.setEnabled(false);
			} else if ("LT".equals(quickKey)) {
				this.labelLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
				this.labelLT.setTextColor(quickKeyColor);
				this.labelLT.setClickable(true);
				this.labelLT.setEnabled(false);
				this.labelLTA.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
				this.labelLTA.setTextColor(quickKeyColor);
				this.labelLTA.setClickable(true);
				this.labelLTA.setEnabled(false);
				this.labelLTB.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
				this.labelLTB.setTextColor(quickKeyColor);
				this.labelLTB.setClickable(true);
				this.labelLTB.setEnabled(false);
			} else if ("EXT1".equals(quickKey)) {
				this.labelExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
				this.labelExt1.setTextColor(quickKeyColor);
				this.labelExt1.setClickable(true);
				this.labelExt1.setEnabled(false);
			}
		}
		// Grey out keys that the device does not support
		int disableColor = context.getResources().getColor(
				R.color.color_gray_80);
		if (comboMode) {
			int childCount = editKeysLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = editKeysLayout.getChildAt(i);
				// Every TextView child of editKeysLayout must have a hint here, because
				// getHint().toString() is called without a null check. Children hinted
				// "combination" skip the support test entirely.
				if (child instanceof TextView) {
					TextView disabledKey = (TextView) child;
					if ("combination".equals(disabledKey.getHint().toString()))
						continue;
					// A key is greyed if the device does not support it, or if it is a navigation
					// key for the current configIndex, except when configIndex is 2.
					if (!DeviceKeys.isKeySupported(null,
							disabledKey.getHint().toString())
							|| (DeviceKeys
							.isNavigate(this.configManager.configIndex,
									disabledKey.getHint().toString()) && this.configManager.configIndex != 2)) {
						disabledKey.setTextColor(disableColor);
						// Setting clickable together with disabled makes the view take touches
						// without acting on them. A plain disabled label would let the touch fall
						// through to views behind it. The same pairing is used in every greying
						// step below.
						child.setClickable(true);
						child.setEnabled(false);
						continue;
					}
				}
			}
		} else {
			// A
			if (!DeviceKeys.isKeySupported(null, "A")) {
				this.labelA.setText(DeviceKeys.getKeyLabel(null, "A"));
				this.labelA.setTextColor(disableColor);
				this.labelA.setClickable(true);
				this.labelA.setEnabled(false);
			} else if (DeviceKeys.isSimulated("A")) {
				// Simulated keys that are supported get 15 sp text. The one-argument setTextSize
				// uses sp, so it matches the 18 sp set for EXT1 below.
				this.labelA.setTextSize(15.0F);
			}
			// LB_A
			if (!DeviceKeys.isKeySupported(null, "LB_A")) {
				this.labelLBA.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
				this.labelLBA.setTextColor(disableColor);
				this.labelLBA.setClickable(true);
				this.labelLBA.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LB_A")) {
				this.labelLBA.setTextSize(15.0F);
			}
			// LT_A
			if (!DeviceKeys.isKeySupported(null, "LT_A")) {
				this.labelLTA.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
				this.labelLTA.setTextColor(disableColor);
				this.labelLTA.setClickable(true);
				this.labelLTA.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LT_A")) {
				this.labelLTA.setTextSize(15.0F);
			}
			// B
			if (!DeviceKeys.isKeySupported(null, "B")) {
				this.labelB.setText(DeviceKeys.getKeyLabel(null, "B"));
				this.labelB.setTextColor(disableColor);
				this.labelB.setClickable(true);
				this.labelB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("B")) {
				this.labelB.setTextSize(15.0F);
			}
			// LB_B
			if (!DeviceKeys.isKeySupported(null, "LB_B")) {
				this.labelLBB.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
				this.labelLBB.setTextColor(disableColor);
				this.labelLBB.setClickable(true);
				this.labelLBB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LB_B")) {
				this.labelLBB.setTextSize(15.0F);
			}
			// LT_B
			if (!DeviceKeys.isKeySupported(null, "LT_B")) {
				this.labelLTB.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
				this.labelLTB.setTextColor(disableColor);
				this.labelLTB.setClickable(true);
				this.labelLTB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LT_B")) {
				this.labelLTB.setTextSize(15.0F);
			}
			// M
			if (!DeviceKeys.isKeySupported(null, "M")) {
				this.labelM.setText(DeviceKeys.getKeyLabel(null, "M"));
				this.labelM.setTextColor(disableColor);
				this.labelM.setClickable(true);
				this.labelM.setEnabled(false);
			} else if (DeviceKeys.isSimulated("M")) {
				this.labelM.setTextSize(15.0F);
			}
			// H
			if (DeviceKeys.isSimulated("H")) {
				if (!DeviceKeys.isKeySupported(null, "H")) {
					this.labelH.setText(DeviceKeys.getKeyLabel(null, "H"));
					this.labelH.setTextColor(disableColor);
					this.labelH.setClickable(true);
					this.labelH.setEnabled(false);
				} else if (DeviceKeys.isSimulated("H")) {
					this.labelH.setTextSize(15.0F);
				}
			} else if (!DeviceKeys.isKeySupported(null, "H")) {
				this.logoView.setImageResource(0);
				this.logoView.setClickable(true);
				this.logoView.setEnabled(false);
			}
			// LB
			if (!DeviceKeys.isKeySupported(null, "LB")) {
				this.labelLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
				this.labelLB.setTextColor(disableColor);
				this.labelLB.setClickable(true);
				this.labelLB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LB")) {
				this.labelLB.setTextSize(15.0F);
			}
			// LT
			if (!DeviceKeys.isKeySupported(null, "LT")) {
				this.labelLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
				this.labelLT.setTextColor(disableColor);
				this.labelLT.setClickable(true);
				this.labelLT.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LT")) {
				this.labelLT.setTextSize(15.0F);
			}
			// EXT1
			if (!DeviceKeys.isKeySupported(null, "EXT1")) {
				this.labelExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
				this.labelExt1.setTextColor(disableColor);
				this.labelExt1.setClickable(true);
				this.labelExt1.setEnabled(false);
			} else if (DeviceKeys.isSimulated("EXT1")) {
				this.labelExt1.setTextSize(15.0F);
			} else {
				String key = DeviceKeys.getKeyLabel(null, "EXT1");
				// Only EXT1, when supported and not simulated, grows to 18 sp, and only when its
				// label has at most 2 characters. For example, a 2-letter label gets 18 sp, while
				// a 3-letter label keeps its size.
				if (key != null && key.length() <= 2) {
					this.labelExt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
		}
		if (comboMode) {
			// Grey out the key that the mouse binding uses
			String moveKey2 = null;
			// Only the first MOUSE binding is used. Its mouseKey names the edit-key child to grey,
			// so that key cannot be reused while it is bound to the mouse.
			for (int i = 0; i < this.bindings.size(); i++) {
				MouseConfig mouseConfig = this.bindings.get(i);
				if (mouseConfig != null && "MOUSE".equals(mouseConfig.title)) {
					moveKey2 = mouseConfig.mouseMappingKeys;
					break;
				}
			}
			if (moveKey2 != null) {
				int rightKeyColor = context.getResources().getColor(
						R.color.color_gray_80);
				for (int i = 0; i < editKeysLayout.getChildCount(); i++) {
					View child = editKeysLayout.getChildAt(i);
					if (child instanceof TextView) {
						TextView rightKeyLabel = (TextView) child;
						if (moveKey2.equals(rightKeyLabel.getHint())) {
							rightKeyLabel.setTextColor(rightKeyColor);
							child.setClickable(true);
							child.setEnabled(false);
							break;
						}
					}
				}
			}
			// This pass runs last, so the MOUSE and WHEEL children take their colour from whether
			// keyViews has an entry. Whatever the binding pass set for them is overwritten.
			for (int i = 0; i < editKeysLayout.getChildCount(); i++) {
				View child = editKeysLayout.getChildAt(i);
				if (child instanceof TextView) {
					TextView moveLabel = (TextView) child;
					if ("MOUSE".equals(moveLabel.getHint())
							|| "WHEEL".equals(moveLabel.getHint())) {
						if (keyViews.get(moveLabel.getHint()) != null) {
							moveLabel.setTextColor(Color.TRANSPARENT);
							child.setClickable(true);
						} else {
							moveLabel.setTextColor(Color.CYAN);
							child.setClickable(false);
						}
					}
				}
			}
		}

	}

    // ---- from floatview/CurrentConfigView.4.java
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a repeated attach from registering the same receiver a second time.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.game.floatview.FloatViewProperty.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyJoystick.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyMouse.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyWheel.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewSaveConfig");
            filter.addAction("com.ixvivel.game.floatview.FloatViewMappingJoystick.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
            filter.addAction("com.ixvivel.game.floatview.FloatViewMappingMultiFingerRect.update");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyCombinationKey.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyStuck.result");
            filter.addAction("com.ixvivel.game.floatview.FloatViewMappingMouseRect.update");
            filter.addAction("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOn");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOff");
            filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result");
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(this.actionReceiver, filter);
        }
    }

    // ---- from floatview/CurrentConfigView.4.java
    public final void cancelPendingMessages() {
        // The mouse-rect message is cleared only in combo mode; the popup message and the mini
        // info view are always cleared.
        if (comboMode) {
            handler.removeMessages(MSG_SHOW_MOUSE_RECT);
        }
        handler.removeMessages(MSG_SHOW_POPUP);
        OverlayManager.miniInfoView().hide();
    }

    // ---- from floatview/CurrentConfigView.4.java
    /**
     * Returns the key name whose view contains the motion event, or null.
     * Handles the special JOYSTICK hit test (icon-size dependent).
     */
    public final String findKeyAt(MotionEvent event) {
        // Game mode hit-tests entryMap instead of keyViews. HashMap order is unspecified, so with
        // overlapping views any one of them may win.
        if (mappingMode == MODE_GAME) {
            for (String key : entryMap.keySet()) {
                if (AppHelper.isTouchInside(entryMap.get(key), event)) {
                    return key;
                }
            }
            return null;
        }

        for (String key : keyViews.keySet()) {
            FloatViewMappingKey view = keyViews.get(key);
            // Normal mode skips version keys; macro mode keeps only version keys other than V6.
            if (mappingMode == MODE_NORMAL) {
                if (MouseConfig.isValidVersion(key)) continue;
            } else if (mappingMode == MODE_MACRO && (!MouseConfig.isValidVersion(key) || "V6".equals(key))) {
                continue;
            }
            // The joystick accepts touches only inside an icon-sized box centred on the view. For
            // a view at (100,200) sized 300x300 with an 80x80 icon, the centre is (250,350) and x
            // must be 210..290.
            if ("JOYSTICK".equals(key)) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int cx = location[0] + (view.getWidth() / 2);
                int cy = location[1] + (view.getHeight() / 2);
                Context ctx = this.context;
                int iconW = ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_icon_width);
                int iconH = ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_icon_height);
                // Bounds are inclusive, and odd icon sizes lose a pixel to integer halving.
                if (rawX >= cx - iconW / 2 && rawX <= cx + iconW / 2
                        && rawY >= cy - iconH / 2 && rawY <= cy + iconH / 2) {
                    return key;
                }
            } else {
                if (AppHelper.isTouchInside(view, event)) {
                    return key;
                }
            }
        }
        return null;
    }

    // ---- from floatview/CurrentConfigView.4.java
    public final class PopupHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_POPUP) {
                OverlayManager miniInfo = OverlayManager.miniInfoView();
                PropertyView panel = miniInfo.propertyView;
                // Nothing is shown while the property panel is already on screen.
                boolean alreadyShown = (panel != null && miniInfo.isPropertyShown(panel));

                if (!alreadyShown) {
                    FloatViewMappingKey view = keyViews.get(pendingKey);
                    OverlayManager session = OverlayManager.miniInfoView();
                    float x = view.getX();
                    float y = view.getY();
                    view.getViewWidth();
                    int viewHeight = view.getViewHeight();
                    // The popup window is created once per session. Its params are built only on
                    // first creation, so its position comes from the key pending at that moment.
                    if (session.infoView == null) {
                        session.infoView = new KeyPropertyView(context);
                        if (session.infoParams == null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            session.infoParams = params;
                            params.format = 1;
                            params.flags = 8;
                            if (Build.VERSION.SDK_INT >= 28) {
                                (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            }
                            session.infoParams.type = OverlayManager.getWindowType();
                            params.gravity = 8388659;
                            params.width = -2;
                            params.height = -2;
                            // Unspecified measure specs give the popup's natural height, which is
                            // needed before choosing above or below.
                            session.infoView.measure(0, 0);
                            // Place the popup above the key when there is room, otherwise below it
                            float top = y > session.infoView.getMeasuredHeight()
                                    ? y - session.infoView.getMeasuredHeight()
                                    : y + viewHeight;
                            params.x = (int) x;
                            params.y = (int) top;
                        }
                        session.addView(session.infoView, session.infoParams);
                        session.updateInfoView();
                    }
                }
            } else if (msg.what == MSG_SHOW_MOUSE_RECT) {
                ((View) closeButton.getParent()).setVisibility(View.GONE);
                keyContainer.setVisibility(View.GONE);
                CurrentConfigView.this.setPanelVisible(false);
                mappingLayout.setVisibility(View.VISIBLE);
                Rect bounds = configManager.deviceState.mouseRect;
                FloatViewMappingMouseRect frame = frameView;
                // An all-zero rect counts as unset and falls back to the screen inset by 10dp on
                // each side. At density 3 on 1080x1920 that is Rect(30,30,1050,1890).
                if (bounds.left == 0 && bounds.top == 0
                        && bounds.right == 0 && bounds.bottom == 0) {
                    int margin = (int) TypedValue.applyDimension(1, 10,
                            getResources().getDisplayMetrics());
                    frame.setMouseRect(new Rect(margin, margin, screenWidth - margin, screenHeight - margin));
                } else {
                    frame.setMouseRect(bounds);
                }
            }
        }
    }

    // ---- from floatview/CurrentConfigView.4.java
    /**
     * Nudges the focused key one pixel per message: arg1 0 up, 1 down, 2 left, 3 right. Only what
     * == 0 is handled.
     */
    public static final class KeyMoveHandler extends Handler {
        public final CurrentConfigView owner;
        public KeyMoveHandler(CurrentConfigView owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.arg1 == 0) {
                    // Only the first focused view found moves. The mini info view gets the same
                    // delta so it stays beside the key.
                    for (FloatViewMappingKey view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setY(view.getY() - 1);
                            VibrationController.getInstance().vibrateNow();
                            OverlayManager.miniInfoView().nudge(0, -1);
                            break;
                        }
                    }
                } else if (msg.arg1 == 1) {
                    for (FloatViewMappingKey view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setY(view.getY() + 1);
                            VibrationController.getInstance().vibrateNow();
                            OverlayManager.miniInfoView().nudge(0, 1);
                            break;
                        }
                    }
                } else if (msg.arg1 == 2) {
                    for (FloatViewMappingKey view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setX(view.getX() - 1);
                            VibrationController.getInstance().vibrateNow();
                            OverlayManager.miniInfoView().nudge(-1, 0);
                            break;
                        }
                    }
                } else if (msg.arg1 == 3) {
                    for (FloatViewMappingKey view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setX(view.getX() + 1);
                            VibrationController.getInstance().vibrateNow();
                            OverlayManager.miniInfoView().nudge(1, 0);
                            break;
                        }
                    }
                }

                // After the nudge, the new screen centre is written back into the bindings. This
                // stops here when pendingKey has no view.
                FloatViewMappingKey keyView = owner.keyViews.get(owner.pendingKey);
                if (keyView == null) {
                    return;
                }

                int width = keyView.getViewWidth();
                // Height comes from the pressed-icon dimension, not from the view, so the stored
                // centre assumes that icon height.
                int height = owner.context.getResources()
                        .getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
                // Configs match on the text before the first colon. Every config with that title
                // is updated, not just the first.
                String[] split = owner.pendingKey.split(":");

                for (int i = 0; i < owner.bindings.size(); ++i) {
                    MouseConfig config = owner.bindings.get(i);
                    if (config == null || !config.title.equals(split[0])) {
                        continue;
                    }

                    int[] location = new int[2];
                    keyView.getLocationOnScreen(location);
                    // The joystick centre is based on the LabelView icon size rather than the view
                    // size.
                    if ("JOYSTICK".equals(owner.pendingKey)) {
                        int iconWidth = JoystickMappingView.getAreaSize();
                        int iconHeight = JoystickMappingView.getAreaSize();
                        int cx = location[0] + iconWidth / 2;
                        int cy = location[1] + iconHeight / 2;
                        config.origin = new Point(cx, cy);
                        float x = keyView.getX();
                        float y = keyView.getY();
                    } else if (MouseConfig.isValidVersion(owner.pendingKey)) {
                        // V6 keeps its stored origin. applyAfterSave is still set below for its
                        // config.
                        if (!"V6".equals(owner.pendingKey)) {
                            int cx = location[0] + keyView.getWidth() / 2;
                            int cy = location[1] + keyView.getHeight() / 2;
                            config.origin = new Point(cx, cy);
                            float x = keyView.getX();
                            float y = keyView.getY();
                        }
                    } else if (keyView.getShadowKeyName() != null) {
                        if (config.pages != null && config.pages.size() > 0 ) {
                            for (int j = 0; j < config.pages.size(); ++j) {
                                SettingsGroup page = config.pages.get(j);
                                if (page == null || !page.version.equals(owner.pendingKey)) {
                                    continue;
                                }
                                int cx = location[0] + width / 2;
                                int cy = location[1] + height / 2;
                                page.origin = new Point(cx, cy);
                            }
                        }
                    } else {
                        int cx = location[0] + width / 2;
                        int cy = location[1] + height / 2;
                        config.origin = new Point(cx, cy);
                    }
                    // Marks that the moved positions must be applied once the config is saved.
                    owner.applyAfterSave = true;
                }
            }
        }
    }

    // ---- from keymapping/CurrentConfigView.java
    /**
     * Returns true only when the detector client is connected and the stored config for this
     * device and game has an entry with type 0, kind 0 or 1, and speed 1. A negative config id, or
     * a null or empty list, gives false.
     */
    public boolean getWeaponDetectEnable(){
        WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
        String packageStr = GameConfig.getInstance().currentName;
        // The connection is checked first, so nothing is looked up in DbManager while the client
        // is disconnected.
        if(!detectorClient.isConnected() ){
            return false;
        }
        DeviceState deviceState = DeviceState.getInstance();
        String type = deviceState.getConfigId();
        String phoneDevice = deviceState.getDeviceName();
        int configId = DbManager.getInstance().resolveConfigId(type, phoneDevice, GameConfig.getInstance().currentName);
        ArrayList<MouseConfig> mouseConfigs=null;
        if(configId>=0){
            mouseConfigs=DbManager.getInstance().getKeyInfos(configId);
        }
        if(mouseConfigs!=null&& mouseConfigs.size()!=0 ){
            for (int i = 0; i < mouseConfigs.size(); i++) {
                if(mouseConfigs.get(i).type == 0 && (mouseConfigs.get(i).touchStyle ==0 || mouseConfigs.get(i).touchStyle ==1) && mouseConfigs.get(i).speed == 1){
                    return true;
                }
            }
        }
        return false;
    }

    // ---- from keymapping/CurrentConfigView.java
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag guards against unregistering a receiver that is not registered, which
        // unregisterReceiver rejects. Clearing it makes a second detach a no-op.
        if (receiverRegistered) {
            context.unregisterReceiver(actionReceiver);
            receiverRegistered = false;
            // Combo mode drops both 1001 and 1002. Otherwise only 1001 is dropped, and only when
            // the device config simulates keys.
            if (comboMode) {
                handler.removeMessages(1001);
                handler.removeMessages(1002);
            } else {
                Device.DeviceConfig config = DeviceState.getInstance().getDeviceConfig();
                if (config != null && config.hasSimulated()) {
                    handler.removeMessages(1001);
                    OverlayManager.miniInfoView().hide();
                }
            }
        }
    }

    // ---- from keymapping/CurrentConfigView.java
    // ========== 按键处理 ==========
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates keep the drag arithmetic independent of where this view sits.
        float _x = event.getRawX();
        float _y = event.getRawY();
        int action = event.getAction();
        Context context = this.context;

        // In the driver tab (mappingMode 1), only entries in entryMap can be dragged. There is no palette, no recycle
        // and no saving of positions.
        if (this.mappingMode == 1) {
            float tx2 = event.getRawX();
            float ty2 = event.getRawY();
            int action2 = event.getAction();
            HashMap<String, FloatViewMappingKey> entryMap = this.entryMap;
            if (action2 != MotionEvent.ACTION_DOWN) {
                if (action2 == MotionEvent.ACTION_UP) {
                    this.dragOffsetX = 0;
                    if (this.hasPendingUpdate && this.hasPendingUpdate) {
                        String str2 = this.pendingKey;
                        if (str2 != null) {
                            FloatViewMappingKey entry = entryMap.get(str2);
                            if (entry != null) {
                                entry.setShowPressed(false);
                            }
                        }
                        // (-100, -100) places the cursor off screen, which hides it.
                        moveCursor(-100.0F, -100.0F);
                        setPanelVisible(true);
                    }
                } else if (action2 == MotionEvent.ACTION_MOVE) {
                    if (this.hasPendingUpdate) {
                        if (!this.isAnimating) {
                            float deltaX = this.downX - tx2;
                            float deltaY = this.downY - ty2;
                            // Movement within touch slop counts as a tap. Once slop is exceeded,
                            // isAnimating latches, so later small moves still drag.
                            if (!(Math.sqrt(deltaY * deltaY + deltaX * deltaX) > ViewConfiguration.get(context).getScaledTouchSlop())) {
                                return true;
                            }
                        }
                        this.isAnimating = true;
                        setPanelVisible(false);
                        FloatViewMappingKey e = entryMap.get(this.pendingKey);
                        if (e != null) {
                            // New position = start position + finger travel. A key at x 200
                            // pressed at 50, with the finger now at 80, moves to 230.
                            float n = (this.dragOffsetX + tx2) - this.downX;
                            float n2 = (this.dragOffsetY + ty2) - this.downY;
                            e.setX(n);
                            e.setY(n2);
                            moveCursor(n + e.getViewWidth() / 2, n2 + e.getViewHeight() / 2);
                        }
                        this.active = true;
                    }
                }
            } else {
                this.downX = tx2;
                this.downY = ty2;
                this.isAnimating = false;
                this.pendingKey = findKeyAt(event);
                if (this.pendingKey != null) {
                    this.hasPendingUpdate = true;
                    FloatViewMappingKey e = entryMap.get(this.pendingKey);
                    if (e != null) {
                        this.dragOffsetX = e.getX();
                        this.dragOffsetY = e.getY();
                        e.setShowPressed(true);
                    }
                }
            }
            return true;
        } else if (action == MotionEvent.ACTION_DOWN) {
            this.downX = _x;
            this.downY = _y;
            this.isAnimating = false;
            this.blocked = false;

            LinearLayout bar = this.bottomBar;
            int visibility = bar.getVisibility();
            String pressedKey = null;
            // Palette keys are hit-tested only while the bottom bar is VISIBLE (0). In combo mode
            // the key name is the hint of the touched TextView in editKeysLayout. Otherwise the
            // fixed labels are tried in order, and the first hit wins.
            if (visibility == 0) {
                if (this.comboMode) {
                    if (this.bottomPanel.getVisibility() == 0) {
                        pressedKey = null;
                        int i2 = 0;
                        while (true) {
                            RelativeLayout layout = this.editKeysLayout;
                            if (i2 >= layout.getChildCount()) {
                                break;
                            }
                            View child = layout.getChildAt(i2);
                            if ((child instanceof TextView) && AppHelper.isTouchInside(child, event)) {
                                pressedKey = ((TextView) child).getHint().toString();
                                break;
                            }
                            i2++;
                        }
                    } else {
                        pressedKey = null;
                    }
                } else if (this.gamepadLayout.getVisibility() == 0) {
                    if (AppHelper.isTouchInside(this.labelA, event)) {
                        pressedKey = "A";
                    } else if (AppHelper.isTouchInside(this.labelB, event)) {
                        pressedKey = "B";
                    } else if (AppHelper.isTouchInside(this.labelM, event)) {
                        pressedKey = "M";
                    } else if (DeviceKeys.isSimulated("H") ? AppHelper.isTouchInside(this.labelH, event) : AppHelper.isTouchInside(this.logoView, event)) {
                        pressedKey = "H";
                    } else if (AppHelper.isTouchInside(this.labelLB, event)) {
                        pressedKey = "LB";
                    } else if (AppHelper.isTouchInside(this.labelLT, event)) {
                        pressedKey = "LT";
                    } else if (AppHelper.isTouchInside(this.labelLBA, event)) {
                        pressedKey = "LB_A";
                    } else if (AppHelper.isTouchInside(this.labelLBB, event)) {
                        pressedKey = "LB_B";
                    } else if (AppHelper.isTouchInside(this.labelLTA, event)) {
                        pressedKey = "LT_A";
                    } else if (AppHelper.isTouchInside(this.labelLTB, event)) {
                        pressedKey = "LT_B";
                    } else if (AppHelper.isTouchInside(this.labelExt1, event)) {
                        pressedKey = "EXT1";
                    } else if (AppHelper.isTouchInside(this.buttonCombination, event)) {
                        pressedKey = "combination";
                    } else {
                        pressedKey = null;
                    }
                } else {
                    pressedKey = null;
                }
            }
            this.downKey = pressedKey;

            if (this.downKey == null) {

                // The previous pendingKey is kept in lastText so a second tap on the same key can
                // be recognised as a double tap.
                this.lastText = this.pendingKey;
                this.pendingKey = findKeyAt(event);
                if (this.pendingKey != null) {
                    setKeyFocus(this.pendingKey, false);
                    this.hasPendingUpdate = true;

                    // endTime takes the previous tap time, so lastUpdateTime - endTime is the gap
                    // between this tap and the last one. The double-tap test below compares it
                    // with 500 ms.
                    this.endTime = this.lastUpdateTime;
                    this.lastUpdateTime = System.currentTimeMillis();

                    // The long-press callback is removed on UP or by cancelPendingMessages.
                    this.handler.postDelayed(this.callback, (long) ViewConfiguration.getLongPressTimeout());
                    // 500ms 内再次点按同一按键
                    if (this.pendingKey.equals(this.lastText) && (!MouseConfig.isValidVersion(this.pendingKey)) && this.lastUpdateTime - this.endTime <= 500) {
                        cancelPendingMessages();
                        this.hasPendingUpdate = false;
                        // Key names may carry a suffix after ':', and only the part before the
                        // first ':' selects the config. A name without ':' is used whole.
                        MouseConfig device = findMouseConfig(this.pendingKey.split(":")[0]);
                        if (device != null) {
                            // deviceState.deviceState is created on first use and then filled from
                            // the matched config.
                            if (this.configManager.deviceState == null) {
                                this.configManager.deviceState = new MouseConfig();
                            }
                            this.configManager.deviceState.copyFrom(device);

                            if ("JOYSTICK".equals(device.title)) {
                                OverlayManager miniInfoView2 = OverlayManager.miniInfoView();
                                // A window is added only when none exists, so repeated double taps
                                // never stack a second one.
                                if (miniInfoView2.joystickView == null) {
                                    miniInfoView2.joystickView = new JoystickPropertyView(miniInfoView2.context);
                                    if (miniInfoView2.joystickParams == null) {
                                        miniInfoView2.joystickParams = new WindowManager.LayoutParams();
                                        // Format 1 is RGBA_8888, flag 8 is FLAG_NOT_FOCUSABLE, and
                                        // gravity 17 with x = y = 0 centres the window. The size
                                        // is taken from the view.
                                        miniInfoView2.joystickParams.format = 1;
                                        miniInfoView2.joystickParams.flags = 8;
                                        if (Build.VERSION.SDK_INT >= 28) {
                                            (miniInfoView2.joystickParams).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                        }
                                        miniInfoView2.joystickParams.type = OverlayManager.getWindowType();
                                        miniInfoView2.joystickParams.gravity = 17;
                                        miniInfoView2.joystickParams.width = miniInfoView2.joystickView.getViewWidth();
                                        miniInfoView2.joystickParams.height = miniInfoView2.joystickView.getViewHeight();
                                        miniInfoView2.joystickParams.x = 0;
                                        miniInfoView2.joystickParams.y = 0;
                                    }
                                    miniInfoView2.addView(miniInfoView2.joystickView, miniInfoView2.joystickParams);
                                    miniInfoView2.refresh();
                                }
                            } else if ("MOUSE".equals(device.title)) {
                                OverlayManager miniInfoView3 = OverlayManager.miniInfoView();
                                if (miniInfoView3.mouseView == null) {
                                    miniInfoView3.mouseView = new MacroPropertyPanel(miniInfoView3.context);
                                    if (miniInfoView3.mouseParams == null) {
                                        miniInfoView3.mouseParams = new WindowManager.LayoutParams();
                                        miniInfoView3.mouseParams.format = 1;
                                        miniInfoView3.mouseParams.flags = 8;
                                        if (Build.VERSION.SDK_INT >= 28) {
                                            (miniInfoView3.mouseParams).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                        }
                                        miniInfoView3.mouseParams.type = OverlayManager.getWindowType();
                                        miniInfoView3.mouseParams.gravity = 17;
                                        miniInfoView3.mouseParams.width = miniInfoView3.mouseView.getViewWidth();
                                        miniInfoView3.mouseParams.height = miniInfoView3.mouseView.getViewHeight();
                                        miniInfoView3.mouseParams.x = 0;
                                        miniInfoView3.mouseParams.y = 0;
                                    }
                                    miniInfoView3.addView(miniInfoView3.mouseView, miniInfoView3.mouseParams);
                                    miniInfoView3.refresh();
                                }
                            } else if ("WHEEL".equals(device.title)) {
                                OverlayManager miniInfoView4 = OverlayManager.miniInfoView();
                                if (miniInfoView4.wheelView == null) {
                                    miniInfoView4.wheelView = new WheelPropertyView(miniInfoView4.context);
                                    if (miniInfoView4.wheelParams == null) {
                                        miniInfoView4.wheelParams = new WindowManager.LayoutParams();
                                        miniInfoView4.wheelParams.format = 1;
                                        miniInfoView4.wheelParams.flags = 8;
                                        if (Build.VERSION.SDK_INT >= 28) {
                                            (miniInfoView4.wheelParams).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                        }
                                        miniInfoView4.wheelParams.type = OverlayManager.getWindowType();
                                        miniInfoView4.wheelParams.gravity = 17;
                                        miniInfoView4.wheelParams.width = miniInfoView4.wheelView.getViewWidth();
                                        miniInfoView4.wheelParams.height = miniInfoView4.wheelView.getViewHeight();
                                        miniInfoView4.wheelParams.x = 0;
                                        miniInfoView4.wheelParams.y = 0;
                                    }
                                    miniInfoView4.addView(miniInfoView4.wheelView, miniInfoView4.wheelParams);
                                    miniInfoView4.refresh();
                                }
                            } else {
                                FloatViewMappingKey e2 = this.keyViews.get(this.pendingKey);
                                // The first page whose version equals the full key name becomes
                                // the page template.
                                if (e2 != null && e2.getShadowKeyName() != null && device.pages != null && device.pages.size() > 0) {
                                    for (int i3 = 0; i3 < device.pages.size(); i3++) {
                                        SettingsGroup ct = device.pages.get(i3);
                                        if (ct != null && ct.version.equals(this.pendingKey)) {
                                            this.configManager.deviceState.setPageTemplate(ct);
                                            break;
                                        }
                                    }
                                }
                                OverlayManager.miniInfoView().showProperty();
                            }
                            // An unsaved change turns into a lock once a property window opens,
                            // and is then cleared.
                            if (this.applyAfterSave) {
                                this.isLocked = true;
                            }
                            this.applyAfterSave = false;
                        }
                        this.hideButton.setImageResource(this.displayMode == 1 ? R.drawable.float_view_setting_config_icon_expand : R.drawable.float_view_setting_config_icon_shrink);
                        setPanelVisible(true);
                        return true;
                    }

                    FloatViewMappingKey e2 = this.keyViews.get(this.pendingKey);
                    if (e2 != null) {
                        this.dragOffsetX = e2.getX();
                        this.dragOffsetY = e2.getY();
                        String str2 = this.pendingKey;
                        boolean showPressed = false;
                        if (!(str2 == null || (e2 = this.keyViews.get(str2)) == null)) {
                            showPressed = e2.getShowPressed();
                        }
                        if (!showPressed) {
                            clearPressedState();
                            highlightPendingKey();
                        }
                        // Only one bounds panel exists at a time. It is removed on release.
                        if (isKeyBound(this.pendingKey) && this.currentPanel == null) {
                            Rect rect = SensorPointerController.getInstance().getCursorBounds();
                            this.currentPanel = new MappingRectView(context);
                            this.currentPanel.setTitleString(context.getString(R.string.expand_vision_region));
                            this.currentPanel.setIconSize(rect.width(), rect.height());
                            this.keyContainer.addView(this.currentPanel);
                            this.currentPanel.setX((float) rect.left);
                            this.currentPanel.setY((float) rect.top);
                        }
                    }
                    // The && binds tighter than ||. Pending messages are kept outside combo mode,
                    // or when the same key is tapped again while the mini info view is editing. In
                    // every other case they are cancelled.
                    if (!this.comboMode || this.pendingKey.equals(this.lastText) && OverlayManager.miniInfoView().isEditing()) {
                        return true;
                    }
                    cancelPendingMessages();
                    return true;
                }
                clearPressedState();
                this.hasPendingUpdate = false;
                cancelPendingMessages();
                return true;
            }
            clearPressedState();
            this.hasPendingUpdate = false;
            cancelPendingMessages();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            this.handler.removeCallbacks(this.callback);
            this.dragOffsetX = 0; // the drag is over: device keys count again (FloatViewReceiver)
            // JOYSTICK keeps its pressed look after release.
            if (!"JOYSTICK".equals(this.pendingKey)) {
                clearPressedState();
            }
            if (!this.hasPendingUpdate) {
                return true;
            }
            // Visibility 4 is INVISIBLE. The bar returns and the palette key is forgotten.
            if (this.downKey != null && this.bottomBar.getVisibility() == View.INVISIBLE) {
                this.bottomBar.setVisibility(View.VISIBLE);
                this.downKey = null;
            }
            moveCursor(-100.0F, -100.0F);
            MappingRectView panel = this.currentPanel;
            if (panel != null) {
                this.keyContainer.removeView(panel);
                this.currentPanel = null;
            }
            // 拖到回收按钮上：删除按键
            if (AppHelper.isTouchInside(this.hideButton, event) && !"JOYSTICK".equals(this.pendingKey)
                    && !"MOUSE".equals(this.pendingKey) && !MouseConfig.isValidVersion(this.pendingKey)) {
                // Reaching this line means the drop was on the recycle button. JOYSTICK, MOUSE and
                // isValidVersion keys cannot be deleted this way.
                removeKey(this.pendingKey);
                refreshButtons();
                moveCursor(-100.0F, -100.0F);
                this.applyAfterSave = true;
                this.modified = true;
                this.hideButton.setImageResource(this.displayMode == 1 ? R.drawable.float_view_setting_config_icon_expand : R.drawable.float_view_setting_config_icon_shrink);
                setPanelVisible(true);
                redrawLines();
                return true;
            }

            // 超出光标区域时动画移回区域内
            if (isKeyBound(this.pendingKey)) {
                // Rect.contains excludes the right and bottom edges, so a centre past them is
                // pulled back one pixel further. With left 100, right 500 and a key 60 wide whose
                // centre is at 520, x becomes 500 - 30 - 1 = 469 and the centre lands on 499, just
                // inside.
                FloatViewMappingKey keyView = this.keyViews.get(this.pendingKey);
                String tk = this.pendingKey;
                if (keyView != null) {
                    float ofx = keyView.getX() + (((float) keyView.getWidth()) / 2.0f);
                    float ofy = keyView.getY() + (((float) keyView.getHeight()) / 2.0f);
                    Rect rect = SensorPointerController.getInstance().getCursorBounds();
                    if (!rect.contains((int) ofx, (int) ofy)) {
                        // Translation is read before setX and setY because those change
                        // translationX and translationY. The animators then run from the old
                        // translation to the new one, so the key slides back over 150 ms instead
                        // of jumping.
                        float ofX_old = keyView.getTranslationX();
                        float ofY_old = keyView.getTranslationY();
                        if (ofx < ((float) rect.left)) {
                            keyView.setX(((float) rect.left) - (((float) keyView.getWidth()) / 2.0f));
                        } else if (ofx >= ((float) rect.right)) {
                            keyView.setX((((float) rect.right) - (((float) keyView.getWidth()) / 2.0f)) - 1.0f);
                        }
                        if (ofy < ((float) rect.top)) {
                            keyView.setY(((float) rect.top) - (((float) keyView.getHeight()) / 2.0f));
                        } else if (ofy >= ((float) rect.bottom)) {
                            keyView.setY((((float) rect.bottom) - (((float) keyView.getHeight()) / 2.0f)) - 1.0f);
                        }
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(keyView, "translationX", new float[]{ofX_old, keyView.getTranslationX()}).setDuration(150L);
                        animatorX.addUpdateListener(new AltPositionUpdateListener(this, tk, keyView));

                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(keyView, "translationY", new float[]{ofY_old, keyView.getTranslationY()}).setDuration(150L);
                        animatorY.addUpdateListener(new PositionUpdateListener(this, tk, keyView));

                        AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(animatorX, animatorY);
                        animSet.setInterpolator(new DecelerateInterpolator());
                        animSet.addListener(new MappingAnimatorEndListener(this, tk, keyView));
                        animSet.start();
                    }
                }
            }

            FloatViewMappingKey releasedKey = this.keyViews.get(this.pendingKey);
            int w = releasedKey.getViewWidth();
            // Ordinary keys take their origin height from the pressed-icon dimension rather than
            // the view height. A key at screen (300, 400) with w 80 and h 60 stores origin (340,
            // 430).
            int h = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
            String[] keyParts = this.pendingKey.split(":");
            for (int i4 = 0; i4 < this.bindings.size(); i4++) {
                MouseConfig bt2 = this.bindings.get(i4);
                if (bt2 != null && bt2.title.equals(keyParts[0])) {
                    Point point = null;
                    int[] loc = new int[2];
                    releasedKey.getLocationOnScreen(loc);
                    if ("JOYSTICK".equals(this.pendingKey)) {
                        // A JOYSTICK origin is the centre of the joystick area, measured from the
                        // key's on-screen location, not from the key view's own size.
                        point = new Point(loc[0] + (JoystickMappingView.getAreaSize() / 2), loc[1] + (JoystickMappingView.getAreaSize() / 2));
                        bt2.origin = point;
                        releasedKey.getX();
                        releasedKey.getY();
                    } else if (!MouseConfig.isValidVersion(this.pendingKey)) {
                        // A key with a shadow name stores its origin on the page whose version
                        // equals the full key name, not on the binding itself.
                        if (releasedKey.getShadowKeyName() == null) {
                            bt2.origin = new Point(loc[0] + (w / 2), loc[1] + (h / 2));
                        } else if (bt2.pages != null && bt2.pages.size() > 0) {
                            for (int i5 = 0; i5 < bt2.pages.size(); i5++) {
                                SettingsGroup ct2 = bt2.pages.get(i5);
                                if (ct2 != null && ct2.version.equals(this.pendingKey)) {
                                    ct2.origin = new Point(loc[0] + (w / 2), loc[1] + (h / 2));
                                }
                            }
                        }
                    } else if (!"V6".equals(this.pendingKey)) {
                        bt2.origin = new Point(loc[0] + (releasedKey.getWidth() / 2), loc[1] + (releasedKey.getHeight() / 2));
                        releasedKey.getX();
                        releasedKey.getY();
                    }
                    // Any matched binding marks the layout as changed, so it is saved later; a
                    // moved key (not a tap) is an unsaved change.
                    this.applyAfterSave = true;
                    this.modified |= this.isAnimating;
                    if ("V9".equals(this.pendingKey)) {
                        this.hasV9 = true;
                    }
                }
            }
            this.hideButton.setImageResource(this.displayMode == 1 ? R.drawable.float_view_setting_config_icon_expand : R.drawable.float_view_setting_config_icon_shrink);
            setPanelVisible(true);

            // A combination key is rejected once 20 or more placed keys map to more than one
            // protocol key. In that case it is removed again and the hint shows the limit.
            if ("combination".equals(this.pendingKey)) {
                int multiKeyCount = 0;
                Iterator<String> it = this.keyViews.keySet().iterator();
                while (it.hasNext()) {
                    if (DeviceKeys.getProtocolKeyList(DeviceState.getInstance().getConfigId(), it.next()).size() > 1) {
                        multiKeyCount++;
                    }
                }
                if (multiKeyCount >= 20) {
                    removeKey("combination");
                    OverlayManager.miniInfoView().showToast(context, context.getString(R.string.combination_key_max_hint, new Object[]{Integer.valueOf(20)}), true);
                } else {
                    OverlayManager.miniInfoView().hide();
                    // The placeholder stays until the picker's result replaces it (FloatViewReceiver).
                    OverlayManager.miniInfoView().showKeyCombination();
                }
            }

            setKeyFocus(this.pendingKey, true);

            // In combo mode, a tap on an ordinary key of type 0 with kind 0 to 4 schedules message
            // 1001 after 200 ms. A MOUSE key with mouseKind 1 schedules 1002 instead. Each send
            // first removes the same message, so at most one stays queued.
            if (this.comboMode) {
                if (this.isAnimating || this.pendingKey == null || "JOYSTICK".equals(this.pendingKey) || ("MOUSE".equals(this.pendingKey) || "WHEEL".equals(this.pendingKey) || MouseConfig.isValidVersion(this.pendingKey) || this.blocked)) {
                    if (!this.isAnimating && this.pendingKey != null && "MOUSE".equals(this.pendingKey) && !this.blocked) {
                        MouseConfig tk3 = findMouseConfig("MOUSE");
                        if (tk3 != null && tk3.mouseRectFlag == 1) {
                            if (this.configManager.deviceState == null) {
                                this.configManager.deviceState = new MouseConfig();
                            }
                            this.configManager.deviceState.copyFrom(tk3);
                            this.handler.removeMessages(1002);
                            this.handler.sendEmptyMessageDelayed(1002, 200);
                        }
                    }
                } else if (!OverlayManager.miniInfoView().isEditing() || !this.pendingKey.equals(this.lastText)) {
                    MouseConfig tk4 = findMouseConfig(keyParts[0]);
                    if (tk4 != null && tk4.type == 0 && (tk4.touchStyle == 0 || tk4.touchStyle == 1 || tk4.touchStyle == 2 || tk4.touchStyle == 3 || tk4.touchStyle == 4)) {
                        if (this.configManager.deviceState == null) {
                            this.configManager.deviceState = new MouseConfig();
                        }
                        this.configManager.deviceState.copyFrom(tk4);
                        this.handler.removeMessages(1001);
                        this.handler.sendEmptyMessageDelayed(1001, 200);
                    }
                } else {
                    cancelPendingMessages();
                    return true;
                }
            } else if (!this.isAnimating && this.pendingKey != null && DeviceKeys.isSimulated(this.pendingKey) && !this.blocked) {
                if (!OverlayManager.miniInfoView().isEditing()) {
                    MouseConfig tk5 = findMouseConfig(keyParts[0]);
                    if (this.configManager.deviceState == null) {
                        this.configManager.deviceState = new MouseConfig();
                    }
                    this.configManager.deviceState.copyFrom(tk5);
                    this.handler.removeMessages(1001);
                    this.handler.sendEmptyMessageDelayed(1001, 200);
                } else {
                    cancelPendingMessages();
                    return true;
                }
            }

            // Only the V keys listed here go on to schedule 1001. A drag, a blocked touch or any
            // other key ends the release here.
            if (this.isAnimating || this.pendingKey == null || this.blocked || (!"V3".equals(this.pendingKey) && !"V4".equals(this.pendingKey) && !"V5".equals(this.pendingKey) && !"V7".equals(this.pendingKey) && !"V8".equals(this.pendingKey) && !"V9".equals(this.pendingKey) && !"V10".equals(this.pendingKey) && !"V11".equals(this.pendingKey) && !"V12".equals(this.pendingKey) && !"V13".equals(this.pendingKey) && !"V14".equals(this.pendingKey))) {
                return true;
            }
            if (!OverlayManager.miniInfoView().isEditing()) {
                MouseConfig tk6 = findMouseConfig(keyParts[0]);
                if (this.configManager.deviceState == null) {
                    this.configManager.deviceState = new MouseConfig();
                }
                this.configManager.deviceState.copyFrom(tk6);
                this.handler.removeMessages(1001);
                this.handler.sendEmptyMessageDelayed(1001, 200);
            } else {
                cancelPendingMessages();
            }
            return true;
        } else if (action != MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            if (!(this.hasPendingUpdate || this.downKey == null)) {
                if (this.isAnimating) {
                    addKey(this.downKey, _x, _y);
                    this.isAnimating = true;
                    this.hasPendingUpdate = true;
                    setPanelVisible(false);
                    this.pendingKey = this.downKey;
                    highlightPendingKey();
                    refreshButtons();
                    FloatViewMappingKey e = this.keyViews.get(this.pendingKey);
                    // The drag base is set so the MOVE formula base + finger - downX reproduces
                    // where addKey put the key. If it was added at x = 300 after the finger moved
                    // 40, the base is 260, and 260 + 40 gives 300 again.
                    this.dragOffsetX = e.getX() - (_x - this.downX);
                    this.dragOffsetY = e.getY() - (_y - this.downY);
                } else {
                    float deltaX2 = this.downX - _x;
                    float deltaY2 = this.downY - _y;
                    if (Math.sqrt(deltaY2 * deltaY2 + deltaX2 * deltaX2) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        addKey(this.downKey, _x, _y);
                        this.isAnimating = true;
                        this.hasPendingUpdate = true;
                        setPanelVisible(false);
                        this.pendingKey = this.downKey;
                        highlightPendingKey();
                        refreshButtons();
                        FloatViewMappingKey e2 = this.keyViews.get(this.pendingKey);
                        this.dragOffsetX = e2.getX() - (_x - this.downX);
                        this.dragOffsetY = e2.getY() - (_y - this.downY);
                    }
                }
            }
            if (!this.hasPendingUpdate) {
                return true;
            }
            if (!this.isAnimating) {
                float deltaX3 = this.downX - _x;
                float deltaY3 = this.downY - _y;
                if (!(Math.sqrt(deltaY3 * deltaY3 + deltaX3 * deltaX3) > ViewConfiguration.get(context).getScaledTouchSlop())) {
                    return true;
                }
            }
            this.isAnimating = true;
            // The recycle button shows its active icon only while dragging a key that it can
            // delete.
            if (!"JOYSTICK".equals(this.pendingKey) && !"MOUSE".equals(this.pendingKey) && !MouseConfig.isValidVersion(this.pendingKey)) {
                this.hideButton.setImageResource(R.drawable.device_ic_recycle_active);
            }
            setPanelVisible(false);
            FloatViewMappingKey e3 = this.keyViews.get(this.pendingKey);
            if (e3 != null) {
                float n3 = (this.dragOffsetX + _x) - this.downX;
                float n4 = (this.dragOffsetY + _y) - this.downY;
                // Keys for which isValidVersion is true are clamped so at least one pixel stays on
                // screen. With a view 100 wide the left edge may go down to -99, and it may go up
                // to screenWidth - 1.
                if (MouseConfig.isValidVersion(this.pendingKey)) {
                    if (((float) e3.getViewWidth()) + n3 < 1.0f) {
                        n3 = (float) (1 - e3.getViewWidth());
                    }
                    if (n3 > ((float) (this.screenWidth - 1))) {
                        n3 = (float) (this.screenWidth - 1);
                    }
                    if (((float) e3.getViewHeight()) + n4 < 1.0f) {
                        n4 = (float) (1 - e3.getViewHeight());
                    }
                    if (n4 > ((float) (this.screenHeight - 1))) {
                        n4 = (float) (this.screenHeight - 1);
                    }
                }
                e3.setX(n3);
                e3.setY(n4);
                moveCursor(((float) e3.getViewWidth()) / 2.0f + n3, ((float) e3.getViewHeight()) / 2.0f + n4);
                SimulatorKeyView shapeView = this.shapeViews.get(this.pendingKey);
                if (shapeView != null) {
                    // The shape view stays centred on the key by shifting it back half the size
                    // difference. A shape 120 wide over a key 80 wide sits 20 pixels left of the
                    // key. This uses the unclamped finger position.
                    float n5 = ((this.dragOffsetX + _x) - this.downX) - (((float) (shapeView.getWidth() - e3.getViewWidth())) / 2.0f);
                    float n6 = ((this.dragOffsetY + _y) - this.downY) - (((float) (shapeView.getHeight() - e3.getViewHeight())) / 2.0f);
                    shapeView.setX(n5);
                    shapeView.setY(n6);
                }
            }
            redrawLines();
            // Any real drag cancels pending messages, so moving a key never fires the delayed tap
            // actions.
            cancelPendingMessages();
            return true;
        }
    }

    /**
     * Result of the save dialog: message 0 is a completed save, after which the editor holds no
     * unsaved change.
     */
    public static final class SaveResultHandler extends Handler {
        public final CurrentConfigView owner;

        public SaveResultHandler(CurrentConfigView owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 0) {
                owner.modified = false;
            }
        }
    }

    // ---- members the pieces' callers name
    /** Redraws the shadow lines and the panel after a button changed something. */
    public final void refreshViews() {
        redrawLines();
        invalidate();
    }

    /** Closes the editor without saving. */
    public static void closeMapping(CurrentConfigView view) {
        view.cancelPendingMessages();
        OverlayManager.getInstance().hideOverlay(true);
    }

    /** After a save from the apply button: push the config to the device and close the editor. */
    public final void hide() {
        isLocked = true;
        CurrentConfigView.applyConfig(this);
    }

    /** After the save dialog: the title shows the config now stored, with no unsaved change. */
    public final void refreshState() {
        DeviceState state = DeviceState.getInstance();
        currentConfigPair = DbManager.getInstance().resolveConfig(state.getConfigId(), state.getDeviceName(),
                GameConfig.getInstance().currentName);
        if (currentConfigPair != null) {
            titleText.setText(String.format(context.getResources().getString(R.string.current_config),
                    currentConfigPair.second));
        }
        modified = false;
    }

    /** After a property window changed a binding: redraw its key and the lines. */
    public final void refreshLayout() {
        CurrentConfigView.refreshKeyCells(this);
        redrawLines();
    }

    /** Chooses the phone (cutout) profile for the detector rects of this game. */
    public final void selectPhoneInfo(int id) {
        phoneInfoId = id;
        DbManager.getInstance().setPhoneInfoId(id, GameConfig.getInstance().currentName);
        WeaponDetectorClient.getInstance().reload();
        layoutIcons(configId);
    }

    /** Removes the simulator shape views of the keys. */
    public final void resetShapes() {
        for (SimulatorKeyView shape : shapeViews.values()) {
            if (shape.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) shape.getParent()).removeView(shape);
            }
        }
        shapeViews.clear();
    }

    /** Centres each simulator shape view on its key view. */
    public final void updateShapeViews() {
        for (String key : shapeViews.keySet()) {
            SimulatorKeyView shape = shapeViews.get(key);
            FloatViewMappingKey keyView = keyViews.get(key);
            if (shape == null || keyView == null) continue;
            shape.setX(keyView.getX() + keyView.getViewWidth() / 2f - shape.getWidth() / 2f);
            shape.setY(keyView.getY() + keyView.getViewHeight() / 2f - shape.getHeight() / 2f);
        }
    }

    /** Marks the pending key. */
    public static void setupKeyViews(CurrentConfigView view) {
        if (view.pendingKey != null) {
            view.setKeyFocus(view.pendingKey, true);
        }
    }

    /** All key views are placed: draw the shadow lines. */
    public final void onKeyViewsAdded() {
        placeDetectorViews();
        redrawLines();
    }
}
