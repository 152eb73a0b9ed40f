package beltalix;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Overlay that lays out key icons for the current device and keeps the detector's key points in
 * step with the mapping key views on screen.
 */
public final class CurrentConfigView extends BaseOverlay {
    // Number of key icons shown on one page
    private static final int TOTAL_KEYS_COUNT = 60;
    public final TextView titleText;
    public final RelativeLayout keyContainer;
    public final RelativeLayout gamepadLayout;
    public final RelativeLayout editKeysLayout;
    public final LinearLayout bottomPanel;
    public final LinearLayout contentLayout;
    public final int screenWidth;
    public final int screenHeight;
    public final HashMap<String, FloatViewMappingKey> entryMap;
    public final OverlayHandler touchListener;
    public final Context context;
    public final DeviceState configManager;
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    public final HashMap<String, SimulatorKeyView> shapeViews = new HashMap<>();
    /**
     * Offset between this view's coordinates and the detector's points: it is added when saving
     * points and subtracted when placing views.
     */
    public final int[] location = {0, 0};
    public ArrayList<MouseConfig> bindings;
    public MacroUploadCallback currentPanel;
    public int configId;
    public String pendingKey = null;
    public boolean autoRepeat = true;
    public long lastClickTime;
    public boolean isLoaded;
    public boolean receiverRegistered;
    public boolean editing = false;

    /**
     * Both bindings and title must be non-null, because title.equals is called for every non-null
     * entry. Returns null when bindings is empty.
     */
    public final MouseConfig findMouseConfig(String title) {
        MouseConfig config = null;
        for (int k = 0; k < bindings.size(); k++) {
            config = bindings.get(k);
            if (config != null && title.equals(config.title)) {
                break;
            }
        }
        return config;
    }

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
                    overlayManager.arrowViews = new DirectionArrowView[4];
                    overlayManager.arrowParams = new WindowManager.LayoutParams[4];
                    for (int i = 0; i < overlayManager.arrowViews.length; i++) {
                        overlayManager.arrowViews[i] = new DirectionArrowView(context, i, touchListener);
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
                                androidx.emoji2.text.AUx_2.Ηµ(params);
                            }
                            params.type = OverlayManager.getOverlayType();
                            // Top-start gravity makes x and y offsets from the top-left corner,
                            // which matches the key rectangle.
                            params.gravity = Gravity.TOP | Gravity.START;
                            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            DirectionArrowView arrow = overlayManager.arrowViews[i];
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
                        overlayManager.addOverlay(overlayManager.arrowViews[i], overlayManager.arrowParams[i]);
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
        OverlayManager.getInstance().updateOverlays();
    }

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
                    keyView.setRadius(config.radius);
                    break;
                }
            }
        }
        keyView.setShowPressed(true);
    }
}
