package floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overlay for editing key bindings: assigning single keys, building two-key combinations and
 * showing key cells per mode.
 */
public final class CurrentConfigView extends BaseOverlay {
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

    public boolean active = false;

    public final int anchorPoint;
    public final View anchor;

    public final DeviceState configManager;
    public ArrayList<MouseConfig> bindings;
    public final LinearLayout bottomBar;
    public TextView countText;
    public final TextView buttonCombination;
    public final LinearLayout bottomPanel;
    public long lastClickTime;
    public final LinearLayout bottomLayout;
    public final TextView labelH;
    public final TextView labelB;
    public TextView hintText;
    public TextView hintText2;
    public boolean hasV9 = false;
    public boolean autoRepeat = true;
    public final HashMap<String, FloatViewMappingKey> keyViews =
            new HashMap<>();
    public final Context context;
    public final HashMap<String, FloatViewMappingKey> entryMap;
    public final View rootView;
    public final TextView labelExt1;
    public final TextView titleText;
    public final HashMap<String, SimulatorKeyView> shapeViews =
            new HashMap<>();
    public TextView firstKeyIcon;
    public int editMode             = 0;
    public int editState = 0;
    public String lastKey           = null;
    public String currentUrl        = null;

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
                            int code = mouseConfig.code;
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
                    boolean showAssist = mouseConfig.type == 0 && mouseConfig.code <= 1 && mouseConfig.flag == 1;
                    if (floatViewMappingKey.assistText != null) {
                        floatViewMappingKey.assistText.setVisibility(showAssist ? View.VISIBLE : View.INVISIBLE);
                    }
                    boolean showWeaponDetect = mouseConfig.type == 0 && mouseConfig.code <= 1 && mouseConfig.speed == 1;
                    if (floatViewMappingKey.weaponDetectText != null) {
                        floatViewMappingKey.weaponDetectText.setVisibility(showWeaponDetect ? View.VISIBLE : View.INVISIBLE);
                    }
                    boolean showRelockMouse = mouseConfig.type == 0 && mouseConfig.code <= 1 && mouseConfig.guideFlag == 1;
                    if (floatViewMappingKey.relockMouseText != null) {
                        floatViewMappingKey.relockMouseText.setVisibility(showRelockMouse ? View.VISIBLE : View.INVISIBLE);
                    }
                    floatViewMappingKey.setDesc(mouseConfig.label);
                }
            }
        }
    }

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
                                if (!GameSettings.getInstance().isFigureMode()) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    floatViewMappingKey.setGray(false);
                                }
                            } else if ("V4".equals(title) || "V5".equals(title)) {
                                if (!GameSettings.getInstance().isProbeSightMode()) {
                                    floatViewMappingKey.setGray(true);
                                } else {
                                    floatViewMappingKey.setGray(false);
                                }
                            } else if ("V6".equals(title)) {
                                if (!GameSettings.getInstance().isMultiFingerMode()) {
                                    visible = false;
                                }
                            } else if ("V7".equals(title) || "V8".equals(title)) {
                                if (!GameSettings.getInstance().isSecondSightMode()) {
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
                                        if (MacroBuilder.keyForIndex(k).equals(title)) {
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

}
