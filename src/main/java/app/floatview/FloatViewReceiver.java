/*
 * Merges the results of the key property, mapping, guide and touch-test screens back into the
 * binding list of one CurrentConfigView, then updates that view's key, simulator and panel views
 * to match. Control enters only through onReceive, which compares the intent action against fixed
 * strings and runs one branch. The property branches read their edited copy from
 * owner.configManager.deviceState, so that pending state must be set before such a result arrives,
 * and most of them set it back to null once merged. All branches share the owner's fields as
 * state, and the finger test needs its "on" action before its "off" action, because "off" restores
 * the paused flag that "on" saved.
 */
package app.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.SensorPointerController;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PackedDimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the results of the property, mapping and guide screens for one CurrentConfigView,
 * dispatched by action string. Most result handlers find the binding whose title equals the title
 * of configManager.deviceState and copy that state into it. They then set applyAfterSave, which the save
 * action turns into isLocked.
 */
public final class FloatViewReceiver extends BroadcastReceiver {

    /**
     * View whose bindings, key views, layouts and flags every branch reads and changes; set once
     * by the constructor and never replaced.
     */
    public final CurrentConfigView owner;

    public FloatViewReceiver(CurrentConfigView owner) {
        this.owner = owner;
    }


    /**
     * Each branch either returns or ends the else-if chain, so one intent runs at most one branch,
     * and an action matching none of the strings changes nothing.
     */
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // Every branch compares against action with equals, so a missing action has to stop here
        // before any comparison.
        if (action == null) {
            return;
        }

        CurrentConfigView owner = this.owner;
        if (action.equals("com.ixvivel.game.floatview.FloatViewProperty.result")) {
            // Makes the overlay session's current config view visible again before the result is
            // merged; the session may hold no view, hence the null check.
            View editView = OverlayManager.miniInfoView().currentConfigView;
            if (editView != null) {
                editView.setVisibility(View.VISIBLE);
            }

            List<MouseConfig> bindings = owner.bindings;
            DeviceState configManager = owner.configManager;
            // Only the first binding whose title equals the pending state's title is updated, and
            // the method returns right after it; if no title matches, the pending state is left in
            // place and nothing is marked modified.
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig binding = bindings.get(i);
                if (binding == null) {
                    continue;
                }
                if (!binding.title.equals(configManager.deviceState.title)) {
                    continue;
                }
                MouseConfig config1 = configManager.deviceState;
                // The move to the start point runs only when the edit turns the key into type 0
                // with touchStyle 7 while the stored binding is not yet in that style; a key that
                // already had that style keeps its position.
                if (config1.type == 0 && config1.touchStyle == 7) {
                    if (!(binding.type == 0 && binding.touchStyle == 7)) {
                        // 按键移到指针起点
                        String circleTitle = config1.title;
                        // The inner search matches the same title as the outer loop and rechecks
                        // touchStyle 7, so the move is done at most once and then the search
                        // breaks.
                        for (int j = 0; j < bindings.size(); j++) {
                            MouseConfig mouseConfig = bindings.get(j);
                            if (mouseConfig == null) {
                                continue;
                            }
                            if (!mouseConfig.title.equals(configManager.deviceState.title)) {
                                continue;
                            }
                            DeviceState configManager2 = owner.configManager;
                            if (configManager2.deviceState.touchStyle == 7) {
                                FloatViewMappingKey keyView = (FloatViewMappingKey) owner.keyViews.get(circleTitle);
                                float sx = SensorPointerController.getInstance().computeStartPoint().x;
                                float sy = SensorPointerController.getInstance().computeStartPoint().y;
                                if (keyView != null) {
                                    // The translation is saved before setX and setY jump the view
                                    // to the new spot, so the animator can replay the move from
                                    // the old offset to the new one over 500 ms, slowing down at
                                    // the end; with no change nothing is animated.
                                    float oldX = keyView.getTranslationX();
                                    float oldY = keyView.getTranslationY();
                                    // Centers the key on the start point: a view 80 px wide with a
                                    // start point at x 500 gets x 460.
                                    keyView.setX(sx - (float) keyView.getWidth() / 2);
                                    keyView.setY(sy - (float) keyView.getHeight() / 2);
                                    float newX = keyView.getTranslationX();
                                    float newY = keyView.getTranslationY();
                                    if (oldX != newX || oldY != newY) {
                                        ObjectAnimator ax = ObjectAnimator.ofFloat(keyView, "translationX", oldX, newX).setDuration(500);
                                        ObjectAnimator ay = ObjectAnimator.ofFloat(keyView, "translationY", oldY, newY).setDuration(500);
                                        AnimatorSet as = new AnimatorSet();
                                        as.playTogether(ax, ay);
                                        as.setInterpolator(new DecelerateInterpolator());
                                        as.start();
                                    }
                                }
                                DeviceState configManager3 = owner.configManager;
                                // The start point, cut to whole pixels, becomes the pending
                                // state's origin, so the copyFrom below also carries it into the
                                // stored binding.
                                configManager3.deviceState.origin = new Point((int) sx, (int) sy);
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }
                // After the copy, the pending state's items and its page template's items are
                // emptied and the pending state is dropped, so the next property screen has to
                // supply a new one.
                owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                List<ShapeItem> items = owner.configManager.deviceState.items;
                if (items != null) {
                    items.clear();
                }
                SettingsGroup page2 = owner.configManager.deviceState.pageTemplate;
                if (page2 != null && page2.items != null) {
                    page2.items.clear();
                }
                owner.configManager.deviceState = null;
                // applyAfterSave stays set until the next save action, which decides from it
                // whether to lock the view.
                owner.applyAfterSave = true;
                owner.modified = true;
                CurrentConfigView.refreshKeyCells(owner);
                return;
            }
            return;
        }

        if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyJoystick.result")) {
            // 摇杆设置
            List<MouseConfig> bindings = owner.bindings;
            DeviceState configManager = owner.configManager;
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig mouseConfig = bindings.get(i);
                if (mouseConfig == null) {
                    continue;
                }
                if (!mouseConfig.title.equals(configManager.deviceState.title)) {
                    continue;
                }
                // The layout is refreshed after the copy but before the pending state is cleared;
                // the key view is then looked up by the stored binding's title, which now holds
                // the copied values.
                owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                owner.refreshLayout();
                owner.configManager.deviceState = null;
                JoystickMappingView keyView = (JoystickMappingView) owner.keyViews.get(mouseConfig.title);
                if (keyView != null) {
                    if (AppHelper.hasMouse()) {
                        int mx = mouseConfig.joystickNavigateMode;
                        List<String> navLabel = null;
                        // Only navigate modes 0 and 1 get key labels from the device config; any
                        // other mode is applied with a null label list.
                        if (mx == 0 || mx == 1) {
                            navLabel = DeviceState.getInstance().getDeviceConfig().getNavigateKeyLabel(mx);
                        }
                        keyView.applyMode(mx, navLabel);
                    } else {
                        // Without a mouse the joystick view gets mode -1 and no labels, whatever
                        // mode the binding holds.
                        keyView.applyMode(-1, null);
                    }
                }
                if (AppHelper.hasMouse()) {
                    // Key icons are rebuilt only when a mouse is present, using the owner's
                    // isLoaded flag.
                    owner.populateKeyIcons(owner.isLoaded);
                }
                owner.refreshButtons();
                owner.applyAfterSave = true;
                owner.modified = true;
                return;
            }
            return;
        }

        // Mouse and wheel results share one handler; if no title matches, control falls to the end
        // of the method with nothing changed.
        if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyMouse.result")
                || action.equals("com.ixvivel.game.floatview.FloatViewPropertyWheel.result")) {
            // 鼠轮项设置界面
            List<MouseConfig> bindings = owner.bindings;
            DeviceState configManager = owner.configManager;
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig mouseConfig = bindings.get(i);
                if (mouseConfig == null) {
                    continue;
                }
                if (!mouseConfig.title.equals(configManager.deviceState.title)) {
                    continue;
                }
                owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                owner.refreshButtons();
                owner.configManager.deviceState = null;
                owner.applyAfterSave = true;
                owner.modified = true;
                return;
            }
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyStuck.result")) {
            List<MouseConfig> bindings = owner.bindings;
            DeviceState configManager = owner.configManager;
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig mouseConfig = bindings.get(i);
                if (mouseConfig == null) {
                    continue;
                }
                if (!mouseConfig.title.equals(configManager.deviceState.title)) {
                    continue;
                }
                MouseConfig configState = owner.configManager.deviceState;
                // Both change flags are taken before copyFrom, because mouseConfig is the same
                // object as bindings.get(i) and would equal the pending state after the copy,
                // making every comparison false.
                boolean simulateChange = mouseConfig.size != configState.size || mouseConfig.alpha != configState.alpha;
                boolean iconChanged = mouseConfig.detectSize != configState.detectSize;
                owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                HashMap<String, SimulatorKeyView> keySimulators = owner.shapeViews;
                SimulatorKeyView simulator = keySimulators.get(mouseConfig.title);
                // A changed size or alpha is applied by swapping in a new simulator view: the old
                // one is removed, a new one is built with the new values, added, centered on the
                // origin and stored in the map under the same title.
                if (simulator != null && simulateChange) {
                    owner.keyContainer.removeView(simulator);
                    GameSettings gameSettings = GameSettings.getInstance();
                    // A negative alpha falls back to the global simulator alpha; the value is then
                    // divided by 100, so 60 gives 0.6.
                    float alpha = (mouseConfig.alpha >= 0) ? mouseConfig.alpha : gameSettings.getSimulatorAlpha();
                    alpha /= 100f;
                    // A size of 0 falls back to the global simulator size before it is unpacked
                    // into width, height and shape unit.
                    int size = (mouseConfig.size != 0) ? mouseConfig.size : gameSettings.getSimulatorSize();
                    PackedDimension sizeInfo = new PackedDimension(owner.context, size);
                    // Width is lowPx in both cases; height is lowPx for unit 0 and highPx for any
                    // other unit.
                    int sw = (sizeInfo.unit == 0) ? sizeInfo.lowPx : sizeInfo.lowPx;
                    int sh = (sizeInfo.unit == 0) ? sizeInfo.lowPx : sizeInfo.highPx;
                    simulator = new SimulatorKeyView(owner.context, owner.configManager.getDeviceConfig(), sw, sh);
                    simulator.setAlpha(alpha);
                    simulator.setShape(sizeInfo.unit);
                    owner.keyContainer.addView(simulator);
                    // The origin is centered and offset by owner.location: origin x 600, width 100
                    // and location x 40 give a view x of 510.
                    float x = (mouseConfig.origin.x - (float) sw / 2);
                    simulator.setX(x - owner.location[0]);
                    simulator.setY((float) (mouseConfig.origin.y - (float) sh / 2) - owner.location[1]);
                    keySimulators.put(mouseConfig.title, simulator);
                }
                // Icon resizing runs only for bindings that pass hasValidTitle and whose
                // detectSize changed in this edit.
                if (mouseConfig.hasValidTitle()) {
                    MappingRectView keyView = (MappingRectView) owner.keyViews.get(mouseConfig.title);
                    if (keyView != null && iconChanged) {
                        Rect iconSize = null;
                        WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                        // Each title picks a detector query with detectSize divided by 100; V1/V2
                        // and V7/V8 share a query with index 0 or 1, and a title not listed here
                        // leaves iconSize null, so the key view keeps its size.
                        if ("V1".equals(mouseConfig.title)) {
                            iconSize = detector.getWeaponRect(owner.configId, mouseConfig.detectSize / 100f, 0);
                        } else if ("V2".equals(mouseConfig.title)) {
                            iconSize = detector.getWeaponRect(owner.configId, mouseConfig.detectSize / 100f, 1);
                        } else if ("V3".equals(mouseConfig.title)) {
                            iconSize = detector.getSightRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V4".equals(mouseConfig.title)) {
                            iconSize = detector.getSquatRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V5".equals(mouseConfig.title)) {
                            iconSize = detector.getVoldemortRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V7".equals(mouseConfig.title)) {
                            iconSize = detector.getProbeRect(owner.configId, mouseConfig.detectSize / 100f, 0);
                        } else if ("V8".equals(mouseConfig.title)) {
                            iconSize = detector.getProbeRect(owner.configId, mouseConfig.detectSize / 100f, 1);
                        } else if ("V9".equals(mouseConfig.title)) {
                            iconSize = detector.getSightSwitcherRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V10".equals(mouseConfig.title)) {
                            iconSize = detector.getJumpRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V11".equals(mouseConfig.title)) {
                            iconSize = detector.getBagRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V12".equals(mouseConfig.title)) {
                            iconSize = detector.getThrowRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V13".equals(mouseConfig.title)) {
                            iconSize = detector.getReloadRect(owner.configId, mouseConfig.detectSize / 100f);
                        } else if ("V14".equals(mouseConfig.title)) {
                            iconSize = detector.getSightChooserRect(owner.configId, mouseConfig.detectSize / 100f);
                        }
                        if (iconSize != null) {
                            // 保持中心点不变
                            float centerX = keyView.getX() + (float) keyView.getWidth() / 2;
                            float centerY = keyView.getY() + (float) keyView.getHeight() / 2;
                            keyView.setIconSize(iconSize.width(), iconSize.height());
                            keyView.setX(centerX - (float) iconSize.width() / 2);
                            keyView.setY(centerY - (float) iconSize.height() / 2);
                        }
                    }
                }
                owner.applyAfterSave = true;
                owner.modified = true;
                return;
            }
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewSaveConfig")) {
            // 保存配置
            boolean afterApply = intent.getBooleanExtra("close", false);
            boolean isQuickGuide = intent.getBooleanExtra("cancel", false);
            if (owner.applyAfterSave && !isQuickGuide) {
                owner.isLocked = true;
            }
            owner.applyAfterSave = false;
            if (afterApply) {
                CurrentConfigView.applyConfig(owner);
            }
            owner.refreshState();
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewMappingJoystick.result")) {
            // 摇杆设置界面
            int radius = intent.getIntExtra("radius", 0);
            // A zero, negative or missing radius is ignored.
            if (radius <= 0) {
                return;
            }
            float density = ctx.getResources().getDisplayMetrics().density;
            // Converts pixels to density-independent units with rounding: 151 px at density 2.0
            // gives 75.5 + 0.5, stored as 76.
            radius = (int) (radius / density + 0.5f);
            List<MouseConfig> bindings = owner.bindings;
            // Only the first binding titled JOYSTICK takes the new radius; without one, the result
            // is dropped.
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig mouseConfig = bindings.get(i);
                if (mouseConfig == null) {
                    continue;
                }
                if (!"JOYSTICK".equals(mouseConfig.title)) {
                    continue;
                }
                bindings.get(i).joystickRadius = radius;
                owner.applyAfterSave = true;
                owner.modified = true;
                return;
            }
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update")) {
            // 识别引导界面更新监测位置的结果
            String name = intent.getStringExtra("keyName");
            if (name == null) {
                return;
            }
            // "finished" and "quicksetting" are not binding titles: both save with true, and
            // "quicksetting" also removes the current config view from the overlay session and
            // clears the session's reference to it.
            if (name.equals("finished")) {
                CurrentConfigView.saveConfig(owner, true);
                return;
            }
            if (name.equals("quicksetting")) {
                CurrentConfigView.saveConfig(owner, true);
                OverlayManager session = OverlayManager.miniInfoView();
                CurrentConfigView view = session.currentConfigView;
                if (view != null) {
                    session.removeView(view);
                    session.currentConfigView = null;
                }
                return;
            }
            WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
            List<MouseConfig> bindings = owner.bindings;
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig mouseConfig = bindings.get(i);
                if (mouseConfig == null) {
                    continue;
                }
                if (!name.equals(mouseConfig.title)) {
                    continue;
                }
                // Only V1 to V5 take a position from the guide: V1 and V2 share one detector rect,
                // V3 has its own, and V4 and V5 share a third. Other matching titles return
                // unchanged, and this branch sets neither applyAfterSave nor modified.
                if ("V1".equals(name) || "V2".equals(name)
                        || "V3".equals(name) || "V4".equals(name)
                        || "V5".equals(name)) {
                    Rect rect = detector.guideRectV1V2;
                    if ("V3".equals(name)) {
                        rect = detector.guideRectV3;
                    } else if ("V4".equals(name) || "V5".equals(name)) {
                        rect = detector.guideRectV4V5;
                    }
                    // The binding's origin becomes the rect center, and the key view is centered
                    // on that point and offset by owner.location, as in the simulator placement
                    // above.
                    mouseConfig.origin = new Point(rect.centerX(), rect.centerY());
                    MappingRectView view = (MappingRectView) owner.keyViews.get(name);
                    if (view != null) {
                        float x = rect.centerX() - (float) view.getWidth() / 2;
                        view.setX(x - owner.location[0]);
                        view.setY((float) (rect.centerY() - (float) view.getHeight() / 2) - owner.location[1]);
                    }
                }
                return;
            }
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewMappingMultiFingerRect.update")) {
            // 多指区域设置
            int down = intent.getIntExtra("down", 0);
            // A "down" value of 1 hides the panel and returns; any other value shows it again and
            // goes on to store the point.
            if (down == 1) {
                owner.setPanelVisible(false);
                return;
            }
            owner.setPanelVisible(true);
            int x = intent.getIntExtra("x", 0);
            int y = intent.getIntExtra("y", 0);
            // Both coordinates must be positive, so a point on the top or left screen edge, or a
            // missing extra, leaves the V6 origin unchanged.
            if (x <= 0 || y <= 0) {
                return;
            }
            List<MouseConfig> bindings = owner.bindings;
            for (int i = 0; i < bindings.size(); i++) {
                MouseConfig mouseConfig = bindings.get(i);
                if (mouseConfig == null) {
                    continue;
                }
                if (!"V6".equals(mouseConfig.title)) {
                    continue;
                }
                bindings.get(i).origin = new Point(x, y);
                owner.applyAfterSave = true;
                owner.modified = true;
                return;
            }
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewMappingMouseRect.update")) {
            int save = intent.getIntExtra("save", 0);
            // With save 1, the pending state is copied into every binding with a matching title,
            // since this loop does not stop at the first one, and the pending state is kept. The
            // UI restore below runs whether or not anything was saved.
            if (save == 1) {
                List<MouseConfig> bindings = owner.bindings;
                for (int i = 0; i < bindings.size(); i++) {
                    MouseConfig mouseConfig = bindings.get(i);
                    if (mouseConfig == null) {
                        continue;
                    }
                    if (!mouseConfig.title.equals(owner.configManager.deviceState.title)) {
                        continue;
                    }
                    owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                    owner.applyAfterSave = true;
                    owner.modified = true;
                }
            }
            ((View) owner.closeButton.getParent()).setVisibility(View.VISIBLE);
            owner.keyContainer.setVisibility(View.VISIBLE);
            // The side panel comes back only when editState is 0; the mapping layout is hidden in
            // all cases.
            if (owner.editState == 0) {
                owner.setPanelVisible(true);
            }
            owner.mappingLayout.setVisibility(View.GONE);
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewMappingSimulator.update")) {
            // 设置拟虚控界面
            int type = intent.getIntExtra("type", 0);
            // Type 0 opens the simulator mapping: the close button's parent, the key container and
            // the panel are hidden, the bounds view builds its key views, and the second bottom
            // bar is shown.
            if (type == 0) {
                ((View) owner.closeButton.getParent()).setVisibility(View.GONE);
                owner.keyContainer.setVisibility(View.GONE);
                owner.setPanelVisible(false);
                owner.bounds.initKeyViews();
                owner.bottomBar2.setVisibility(View.VISIBLE);
                return;
            }
            // Type 2 copies the pending state into every binding with a matching title; any type
            // other than 0 then restores the editing views and hides the second bottom bar.
            if (type == 2) {
                List<MouseConfig> bindings = owner.bindings;
                for (int i = 0; i < bindings.size(); i++) {
                    MouseConfig mouseConfig = bindings.get(i);
                    if (mouseConfig == null) {
                        continue;
                    }
                    if (!mouseConfig.title.equals(owner.configManager.deviceState.title)) {
                        continue;
                    }
                    owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                    owner.applyAfterSave = true;
                    owner.modified = true;
                }
            }
            ((View) owner.closeButton.getParent()).setVisibility(View.VISIBLE);
            owner.keyContainer.setVisibility(View.VISIBLE);
            if (owner.editState == 0) {
                owner.setPanelVisible(true);
            }
            owner.bottomBar2.setVisibility(View.GONE);
            return;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyCombinationKey.result")) {
            // 设置组合键（虚拟键）

            FloatViewMappingKey combKeyView;
            // Only a saved result adds a key, and applyAfterSave is set without setting modified;
            // the "combination" placeholder key is removed whether or not a key was added.
            boolean saved = intent.getBooleanExtra("save", false);
            if (saved) {
                owner.applyAfterSave = saved;
                combKeyView = owner.keyViews.get("combination");
                if (combKeyView != null) {
                    int[] combLoc = new int[2];
                    // The placeholder's screen position is taken first so the new key can be
                    // placed at the placeholder's center.
                    combKeyView.getLocationOnScreen(combLoc);
                    String virtKey1 = intent.getStringExtra("key1");
                    String virtKey2 = intent.getStringExtra("key2");
                    // The do-while(false) block lets either unsupported key break out; a
                    // combination is added only when both keys pass isKeySupported.
                    do {
                        if (!DeviceKeys.isKeySupported(null, virtKey1)) {
                            break;
                        }
                        if (!DeviceKeys.isKeySupported(null, virtKey2)) {
                            break;
                        }
                        // The two key names are joined with an underscore, so "A" and "B" give
                        // "A_B".
                        String virtKey = virtKey1 + "_" + virtKey2;
                        combKeyView.setKeyAndDesc(virtKey, "");
                        owner.addKey(virtKey, (float) (combKeyView.getViewWidth() / 2 + combLoc[0]), (float) (combKeyView.getViewHeight() / 2 + combLoc[1]));
                        owner.redrawLines();
                    } while (false);
                }
            }
            owner.removeKey("combination");
            return;
        } else if (action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
            // Device key actions are ignored while the view is being dragged, while the content
            // layout is not visible, or while the overlay session is editing an entry.
            if (owner.dragOffsetX != 0) {
                return;
            }
            if (owner.contentLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            // 编辑条目中不响应
            OverlayManager session2 = OverlayManager.miniInfoView();
            if (session2.isEditing()) {
                return;
            }
            int key = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
            // Only action name 23 from the device whose index matches the current DeviceState is
            // handled; a missing device id defaults to -1.
            if (key != 23) {
                return;
            }
            int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
            int deviceIndex = DeviceState.getInstance().deviceIndex;
            if (devId != deviceIndex) {
                return;
            }
            // 找出int码对应的字符串码
            Device dev = Device.getInstance();
            // The device config is found by the entry name of the sending device, and the raw
            // keycode is turned into a label and a name; the key is changed only when a label
            // exists.
            Device.DeviceConfig devConfig = dev.findConfigByName(dev.getEntryName(devId));
            int keycode = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
            String codeStr = devConfig.getLabel(keycode);
            String keyName = devConfig.getName(keycode);
            if (codeStr != null) {
                CurrentConfigView.onKeyChanged(owner, keyName, codeStr);
            }
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOn")) {
            // 开始“自动连点”测试
            if (!AppHelper.hasMouse() && !DeviceState.getInstance().getDeviceConfig().hasSimulated()) {
                return;
            }
            // Only bindings of type 2 are sent to the device for the test.
            Iterator<MouseConfig> it = owner.bindings.iterator();
            ArrayList<MouseConfig> touchList = new ArrayList<>();
            while (it.hasNext()) {
                MouseConfig touchConfig = it.next();
                if (touchConfig.type == 2) {
                    touchList.add(touchConfig);
                }
            }
            GameConfig gameConfig = GameConfig.getInstance();
            int deviceIndex = DeviceState.getInstance().deviceIndex;
            gameConfig.applyConfigsToDevice(owner.context, touchList, deviceIndex);
            if (DeviceState.getInstance().getDeviceConfig().hasSimulated()) {
                // Weapon detection is turned off during the test when the device config is
                // simulated.
                WeaponDetectorClient.getInstance().setDetectionEnabled(false);
            }
            DeviceInfo instance = DeviceInfo.getInstance();
            // The simulator's paused flag is saved in autoRepeat before the simulator is unpaused,
            // so the off action can restore it.
            owner.autoRepeat = instance.simulatorPaused;
            instance.pauseSimulator(false);
            owner.isLocked = true;
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOff")) {
            // 完成“自动连点”测试
            if (!AppHelper.hasMouse() && !DeviceState.getInstance().getDeviceConfig().hasSimulated()) {
                return;
            }
            int deviceIndex = DeviceState.getInstance().deviceIndex;
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // Ends the test by resetting touch to "NONE" and locking the view, under the same
            // mouse-or-simulated check as the start.
            deviceInfo.resetTouch(deviceIndex, "NONE");
            owner.isLocked = true;
            Iterator<MouseConfig> it = owner.bindings.iterator();
            while (it.hasNext()) {
                MouseConfig mouseConfig = it.next();
                // The mouse factor is restored from the first binding whose protocol keys are
                // exactly the single byte 56, using its sensitivities and origin; without such a
                // binding it is left as set.
                List<Byte> keys = DeviceKeys.getProtocolKeys(deviceIndex, mouseConfig.title);
                if (keys.size() == 1 && keys.get(0).byteValue() == 56) {
                    DeviceInfo device = DeviceInfo.getInstance();
                    device.setMouseFactor(deviceIndex, mouseConfig.mouseSensitivity, mouseConfig.mouseSensitivity,
                            mouseConfig.mouseSpeedHorizontalSensitivity, mouseConfig.mouseSpeedVerticalSensitivity, mouseConfig.origin);
                    break;
                }
            }
            // The fixed mark frame is written before the simulator goes back to the paused state
            // saved in autoRepeat; if the off action comes without an earlier on, autoRepeat holds
            // whatever it held before.
            DeviceInfo.getInstance().writeMarkFrame(deviceIndex, new ArrayList<>(), (byte) 2,
                    (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);
            DeviceInfo.getInstance().pauseSimulator(owner.autoRepeat);
        } else if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result")) {
            // 创建招式
            boolean more = intent.getBooleanExtra("more_action", false);
            // With more_action, a dialog edits the description of the key named by
            // owner.pendingKey; the text field starts with that key's current description, and
            // both buttons get the same field.
            if (more) {
                FloatViewMappingKey keyView = owner.keyViews.get(owner.pendingKey);
                View container = LayoutInflater.from(owner.context).inflate(R.layout.edittext, null);
                EditText edt = (EditText) container.findViewById(R.id.editText);
                AlertDialog alert = new AlertDialog.Builder(owner.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.property_setting_add_key_desc)
                        .setPositiveButton(android.R.string.ok, new ApplyDescClickListener(this, keyView, edt))
                        .setNegativeButton(android.R.string.cancel, new CancelFocusClickListener(this, edt))
                        .setCancelable(false).create();
                Window window = alert.getWindow();
                // The overlay window type and the padded content view are applied only when the
                // dialog has a window.
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                    alert.setView(container, 50, 25, 50, 0);
                }
                edt.setText(keyView.getDesc());
                edt.setTextColor(owner.context.getResources().getColor(R.color.colorTextTertiary));
                alert.show();
                DeviceInfo instance = DeviceInfo.getInstance();
                // The focus runnable is posted to the inflated container, so it runs on the UI
                // thread only after show has returned.
                container.post(new InputFocusRunnable(this, instance, edt));
                OverlayManager session3 = OverlayManager.miniInfoView();
                session3.refresh();
            } else {
                List<MouseConfig> bindings = owner.bindings;
                for (int i = 0; i < bindings.size(); i++) {
                    MouseConfig mouseConfig = bindings.get(i);
                    if (mouseConfig == null) {
                        continue;
                    }
                    if (!mouseConfig.title.equals(owner.configManager.deviceState.title)) {
                        continue;
                    }
                    // Without more_action, the first matching binding has its pages and items
                    // cleared before the copy; then the pending state is dropped, and the cells
                    // and shadow keys for that title are refreshed.
                    mouseConfig.clearPages();
                    mouseConfig.clearItems();
                    owner.bindings.get(i).copyFrom(owner.configManager.deviceState);
                    owner.configManager.deviceState = null;
                    owner.applyAfterSave = true;
                    owner.modified = true;
                    CurrentConfigView.refreshKeyCells(owner);
                    CurrentConfigView.refreshShadowKeys(owner, mouseConfig.title);
                    break;
                }
            }
            return;
        }
    }
}
