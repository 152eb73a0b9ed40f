package app.floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import input.protocol.GamePackageRegistry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overlay that holds the mapping key views; each view is stored in keyViews under the same title
 * as its MouseConfig in bindings.
 */
public final class ButtonLabelUpdater extends BaseOverlay {
    public final Context context;
    public final View rootView;
    public final int screenWidth;
    public final int screenHeight;
    public final LinearLayout bottomBar;
    public final RelativeLayout keyContainer;
    public final TextView labelEsc;
    public final TextView labelAlt;
    public final TextView labelCtrl;
    public final TextView labelShift;
    public final TextView labelExt1;
    public final ImageView iconView;
    public final TextView buttonCombination;
    /**
     * Keyed by binding title ("JOYSTICK", "MOUSE", "V1".."V14", macro keys); a title with an entry
     * here is skipped when defaults are added.
     */
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    public String lastKey = null;
    public float downX;
    public int dragOffsetX = 0;
    public String pendingKey = null;
    public boolean blocked;
    public String lastText = null;
    public ArrayList<MouseConfig> bindings;
    public int configId;
    public boolean isAnimating;

    /**
     * Appends a default binding and view for each supported control that has none yet; nothing
     * already present is removed. Every block adds to bindings, keyContainer and keyViews
     * together, so the list and the map stay in step.
     */
    public static void addTouchControls(ButtonLabelUpdater overlay) {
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
                int currentMode = config.mode;
                String currentKey = null;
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
                Rect rect = detector.getSightMirrorRect(overlay.configId, -1.0f);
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
                Rect rect = detector.getThrowingRect(overlay.configId, -1.0f);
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
                if (overlay.bindings.size() == 0 || overlay.keyViews.get(MacroBuilder.keyForIndex(i)) == null) {
                    Rect rect = MacroBuilder.anchorRect(packageName, i, null);
                    if (rect != null) {
                        MouseConfig config = new MouseConfig();
                        config.title = MacroBuilder.keyForIndex(i);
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

}
