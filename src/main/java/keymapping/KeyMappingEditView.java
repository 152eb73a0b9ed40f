package keymapping;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.SensorPointerController;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class KeyMappingEditView extends BaseOverlay {
    public float downY;
    public boolean blocked;
    public float downX;
    public boolean isAnimating;
    public boolean receiverRegistered;
    public float scale;
    public float dragOffsetX;
    public boolean applyAfterSave = false;
    public boolean isLocked = false;
    public boolean active = false;
    public boolean hasV9 = false;
    public boolean autoRepeat = true;
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<String, FloatViewMappingKey>();
    public final HashMap<String, SimulatorKeyView> shapeViews = new HashMap<String, SimulatorKeyView>();
    public final int[] location = {0, 0};
    public int opacity = 0;
    public String downKey = null;
    public String pendingKey = null;
    public String lastText = null;
    public boolean hasPendingUpdate = false;
    public boolean comboMode;
    public int displayMode;
    public final HashMap<String, FloatViewMappingKey> entryMap;
    public MappingRectView currentPanel;
    public final BroadcastReceiver actionReceiver;
    public final Runnable callback;
    public long lastUpdateTime;
    public long endTime;
    public final Context context;
    public final HideViewTask handler;
    public final DeviceState deviceState;
    public final View rootView;
    public final int anchorPoint;
    public final int screenWidth;
    public final int screenHeight;
    public final LinearLayout guideLayout;
    public final RelativeLayout keyContainer;
    public final LinearLayout bottomBar;
    public final RelativeLayout gamepadLayout;
    public final LinearLayout bottomPanel;
    public final RelativeLayout editKeysLayout;
    public ArrayList<MouseConfig> bindings;
    public final ImageView restoreButton;
    public final TextView labelA;
    public final TextView labelB;
    public final TextView labelLB;
    public final TextView labelLT;
    public final TextView labelM;
    public final ImageView iconView;
    public final TextView labelH;
    public final TextView labelLBA;
    public final TextView labelLBB;
    public final TextView labelLTA;
    public final TextView labelLTB;
    public final TextView labelExt1;
    public final TextView buttonCombination;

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
        int type = deviceState.getConfigId();
        String phoneDevice = deviceState.getDeviceName();
        int configId = DbManager.getInstance().resolveConfigId(type, phoneDevice, GameConfig.getInstance().currentName);
        ArrayList<MouseConfig> mouseConfigs=null;
        if(configId>=0){
            mouseConfigs=DbManager.getInstance().getKeyInfos(configId);
        }
        if(mouseConfigs!=null&& mouseConfigs.size()!=0 ){
            for (int i = 0; i < mouseConfigs.size(); i++) {
                if(mouseConfigs.get(i).type == 0 && (mouseConfigs.get(i).kind ==0 || mouseConfigs.get(i).kind ==1) && mouseConfigs.get(i).speed == 1){
                    return true;
                }
            }
        }
        return false;
    }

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
                    OverlayManager.miniInfoView().resetState();
                }
            }
        }
    }

    // ========== 按键处理 ==========
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates keep the drag arithmetic independent of where this view sits.
        float _x = event.getRawX();
        float _y = event.getRawY();
        int action = event.getAction();
        Context context = this.context;

        // With opacity 1, only entries in entryMap can be dragged. There is no palette, no recycle
        // and no saving of positions.
        if (this.opacity == 1) {
            float tx2 = event.getRawX();
            float ty2 = event.getRawY();
            int action2 = event.getAction();
            HashMap<String, FloatViewMappingKey> entryMap = this.entryMap;
            if (action2 != 0) {
                if (action2 == 1) {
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
                            float n2 = (this.scale + ty2) - this.downY;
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
                        this.scale = e.getY();
                        e.setShowPressed(true);
                    }
                }
            }
            return true;
        } else if (action == 0) {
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
                    } else if (DeviceKeys.isSimulated("H") ? AppHelper.isTouchInside(this.labelH, event) : AppHelper.isTouchInside(this.iconView, event)) {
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
                    setKeyPressed(this.pendingKey, false);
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
                        MouseConfig device = findDevice(this.pendingKey.split(":")[0]);
                        if (device != null) {
                            // deviceState.deviceState is created on first use and then filled from
                            // the matched config.
                            if (this.deviceState.deviceState == null) {
                                this.deviceState.deviceState = new MouseConfig();
                            }
                            this.deviceState.deviceState.copyFrom(device);

                            if ("JOYSTICK".equals(device.title)) {
                                OverlayManager miniInfoView2 = OverlayManager.miniInfoView();
                                // A window is added only when none exists, so repeated double taps
                                // never stack a second one.
                                if (miniInfoView2.joystickView == null) {
                                    miniInfoView2.joystickView = new JoystickPropertyView(miniInfoView2.appContext);
                                    if (miniInfoView2.joystickParams == null) {
                                        miniInfoView2.joystickParams = new WindowManager.LayoutParams();
                                        // Format 1 is RGBA_8888, flag 8 is FLAG_NOT_FOCUSABLE, and
                                        // gravity 17 with x = y = 0 centres the window. The size
                                        // is taken from the view.
                                        miniInfoView2.joystickParams.format = 1;
                                        miniInfoView2.joystickParams.flags = 8;
                                        if (Build.VERSION.SDK_INT >= 28) {
                                            androidx.emoji2.text.AUx_2.Ηµ(miniInfoView2.joystickParams);
                                        }
                                        miniInfoView2.joystickParams.type = OverlayManager.getWindowType();
                                        miniInfoView2.joystickParams.gravity = 17;
                                        miniInfoView2.joystickParams.width = miniInfoView2.joystickView.getViewWidth();
                                        miniInfoView2.joystickParams.height = miniInfoView2.joystickView.getViewHeight();
                                        miniInfoView2.joystickParams.x = 0;
                                        miniInfoView2.joystickParams.y = 0;
                                    }
                                    miniInfoView2.addView(miniInfoView2.joystickView, miniInfoView2.joystickParams);
                                    miniInfoView2.refreshOverlay();
                                }
                            } else if ("MOUSE".equals(device.title)) {
                                OverlayManager miniInfoView3 = OverlayManager.miniInfoView();
                                if (miniInfoView3.mouseView == null) {
                                    miniInfoView3.mouseView = new FloatMappingView(miniInfoView3.appContext);
                                    if (miniInfoView3.mouseParams == null) {
                                        miniInfoView3.mouseParams = new WindowManager.LayoutParams();
                                        miniInfoView3.mouseParams.format = 1;
                                        miniInfoView3.mouseParams.flags = 8;
                                        if (Build.VERSION.SDK_INT >= 28) {
                                            androidx.emoji2.text.AUx_2.Ηµ(miniInfoView3.mouseParams);
                                        }
                                        miniInfoView3.mouseParams.type = OverlayManager.getWindowType();
                                        miniInfoView3.mouseParams.gravity = 17;
                                        miniInfoView3.mouseParams.width = miniInfoView3.mouseView.getViewWidth();
                                        miniInfoView3.mouseParams.height = miniInfoView3.mouseView.getViewHeight();
                                        miniInfoView3.mouseParams.x = 0;
                                        miniInfoView3.mouseParams.y = 0;
                                    }
                                    miniInfoView3.addView(miniInfoView3.mouseView, miniInfoView3.mouseParams);
                                    miniInfoView3.refreshOverlay();
                                }
                            } else if ("WHEEL".equals(device.title)) {
                                OverlayManager miniInfoView4 = OverlayManager.miniInfoView();
                                if (miniInfoView4.wheelView == null) {
                                    miniInfoView4.wheelView = new WheelPropertyView(miniInfoView4.appContext);
                                    if (miniInfoView4.wheelParams == null) {
                                        miniInfoView4.wheelParams = new WindowManager.LayoutParams();
                                        miniInfoView4.wheelParams.format = 1;
                                        miniInfoView4.wheelParams.flags = 8;
                                        if (Build.VERSION.SDK_INT >= 28) {
                                            androidx.emoji2.text.AUx_2.Ηµ(miniInfoView4.wheelParams);
                                        }
                                        miniInfoView4.wheelParams.type = OverlayManager.getWindowType();
                                        miniInfoView4.wheelParams.gravity = 17;
                                        miniInfoView4.wheelParams.width = miniInfoView4.wheelView.getViewWidth();
                                        miniInfoView4.wheelParams.height = miniInfoView4.wheelView.getViewHeight();
                                        miniInfoView4.wheelParams.x = 0;
                                        miniInfoView4.wheelParams.y = 0;
                                    }
                                    miniInfoView4.addView(miniInfoView4.wheelView, miniInfoView4.wheelParams);
                                    miniInfoView4.refreshOverlay();
                                }
                            } else {
                                FloatViewMappingKey e2 = this.keyViews.get(this.pendingKey);
                                // The first page whose version equals the full key name becomes
                                // the page template.
                                if (e2 != null && e2.getShadowKeyName() != null && device.pages != null && device.pages.size() > 0) {
                                    for (int i3 = 0; i3 < device.pages.size(); i3++) {
                                        SettingsGroup ct = device.pages.get(i3);
                                        if (ct != null && ct.version.equals(this.pendingKey)) {
                                            this.deviceState.deviceState.setPageTemplate(ct);
                                            break;
                                        }
                                    }
                                }
                                OverlayManager.miniInfoView().resetSelection();
                            }
                            // An unsaved change turns into a lock once a property window opens,
                            // and is then cleared.
                            if (this.applyAfterSave) {
                                this.isLocked = true;
                            }
                            this.applyAfterSave = false;
                        }
                        this.restoreButton.setImageResource(this.displayMode == 1 ? R.drawable.float_view_setting_config_icon_expand : R.drawable.float_view_setting_config_icon_shrink);
                        setPanelVisible(true);
                        return true;
                    }

                    FloatViewMappingKey e2 = this.keyViews.get(this.pendingKey);
                    if (e2 != null) {
                        this.dragOffsetX = e2.getX();
                        this.scale = e2.getY();
                        String str2 = this.pendingKey;
                        boolean showPressed = false;
                        if (!(str2 == null || (e2 = this.keyViews.get(str2)) == null)) {
                            showPressed = e2.getShowPressed();
                        }
                        if (!showPressed) {
                            clearPressedState();
                            prepareKeyDrag();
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
            // JOYSTICK keeps its pressed look after release.
            if (!"JOYSTICK".equals(this.pendingKey)) {
                clearPressedState();
            }
            if (!this.hasPendingUpdate) {
                return true;
            }
            // Visibility 4 is INVISIBLE. The bar returns and the palette key is forgotten.
            if (this.downKey != null && this.bottomBar.getVisibility() == 4) {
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
            if (AppHelper.isTouchInside(this.restoreButton, event) && !"JOYSTICK".equals(this.pendingKey)
                    && !"MOUSE".equals(this.pendingKey) && !MouseConfig.isValidVersion(this.pendingKey)) {
                // Reaching this line means the drop was on the recycle button. JOYSTICK, MOUSE and
                // isValidVersion keys cannot be deleted this way.
                removeKey(this.pendingKey);
                refreshKeyViews();
                moveCursor(-100.0F, -100.0F);
                this.applyAfterSave = true;
                this.restoreButton.setImageResource(this.displayMode == 1 ? R.drawable.float_view_setting_config_icon_expand : R.drawable.float_view_setting_config_icon_shrink);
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
                    // Any matched binding marks the layout as changed, so it is saved later.
                    this.applyAfterSave = true;
                    if ("V9".equals(this.pendingKey)) {
                        this.hasV9 = true;
                    }
                }
            }
            this.restoreButton.setImageResource(this.displayMode == 1 ? R.drawable.float_view_setting_config_icon_expand : R.drawable.float_view_setting_config_icon_shrink);
            setPanelVisible(true);

            // A combination key is rejected once 20 or more placed keys map to more than one
            // protocol key. In that case it is removed again and the hint shows the limit.
            if ("combination".equals(this.pendingKey)) {
                int z = 0;
                Iterator<String> it = this.keyViews.keySet().iterator();
                while (it.hasNext()) {
                    if (DeviceKeys.getProtocolKeyList(DeviceState.getInstance().getConfigId(), it.next()).size() > 1) {
                        z++;
                    }
                }
                if (z >= 20) {
                    removeKey("combination");
                    OverlayManager.miniInfoView().showHint(context, context.getString(R.string.combination_key_max_hint, new Object[]{Integer.valueOf(20)}), true);
                } else {
                    OverlayManager.miniInfoView().dismiss();
                }
            }

            setKeyPressed(this.pendingKey, true);

            // In combo mode, a tap on an ordinary key of type 0 with kind 0 to 4 schedules message
            // 1001 after 200 ms. A MOUSE key with mouseKind 1 schedules 1002 instead. Each send
            // first removes the same message, so at most one stays queued.
            if (this.comboMode) {
                if (this.isAnimating || this.pendingKey == null || "JOYSTICK".equals(this.pendingKey) || ("MOUSE".equals(this.pendingKey) || "WHEEL".equals(this.pendingKey) || MouseConfig.isValidVersion(this.pendingKey) || this.blocked)) {
                    if (!this.isAnimating && this.pendingKey != null && "MOUSE".equals(this.pendingKey) && !this.blocked) {
                        MouseConfig tk3 = findDevice("MOUSE");
                        if (tk3 != null && tk3.mouseKind == 1) {
                            if (this.deviceState.deviceState == null) {
                                this.deviceState.deviceState = new MouseConfig();
                            }
                            this.deviceState.deviceState.copyFrom(tk3);
                            this.handler.removeMessages(1002);
                            this.handler.sendEmptyMessageDelayed(1002, 200);
                        }
                    }
                } else if (!OverlayManager.miniInfoView().isEditing() || !this.pendingKey.equals(this.lastText)) {
                    MouseConfig tk4 = findDevice(keyParts[0]);
                    if (tk4 != null && tk4.type == 0 && (tk4.kind == 0 || tk4.kind == 1 || tk4.kind == 2 || tk4.kind == 3 || tk4.kind == 4)) {
                        if (this.deviceState.deviceState == null) {
                            this.deviceState.deviceState = new MouseConfig();
                        }
                        this.deviceState.deviceState.copyFrom(tk4);
                        this.handler.removeMessages(1001);
                        this.handler.sendEmptyMessageDelayed(1001, 200);
                    }
                } else {
                    cancelPendingMessages();
                    return true;
                }
            } else if (!this.isAnimating && this.pendingKey != null && DeviceKeys.isSimulated(this.pendingKey) && !this.blocked) {
                if (!OverlayManager.miniInfoView().isEditing()) {
                    MouseConfig tk5 = findDevice(keyParts[0]);
                    if (this.deviceState.deviceState == null) {
                        this.deviceState.deviceState = new MouseConfig();
                    }
                    this.deviceState.deviceState.copyFrom(tk5);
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
                MouseConfig tk6 = findDevice(keyParts[0]);
                if (this.deviceState.deviceState == null) {
                    this.deviceState.deviceState = new MouseConfig();
                }
                this.deviceState.deviceState.copyFrom(tk6);
                this.handler.removeMessages(1001);
                this.handler.sendEmptyMessageDelayed(1001, 200);
            } else {
                cancelPendingMessages();
            }
            return true;
        } else if (action != 2) {
            return true;
        } else {
            if (!(this.hasPendingUpdate || this.downKey == null)) {
                if (this.isAnimating) {
                    addKey(this.downKey, _x, _y);
                    this.isAnimating = true;
                    this.hasPendingUpdate = true;
                    setPanelVisible(false);
                    this.pendingKey = this.downKey;
                    prepareKeyDrag();
                    refreshKeyViews();
                    FloatViewMappingKey e = this.keyViews.get(this.pendingKey);
                    // The drag base is set so the MOVE formula base + finger - downX reproduces
                    // where addKey put the key. If it was added at x = 300 after the finger moved
                    // 40, the base is 260, and 260 + 40 gives 300 again.
                    this.dragOffsetX = e.getX() - (_x - this.downX);
                    this.scale = e.getY() - (_y - this.downY);
                } else {
                    float deltaX2 = this.downX - _x;
                    float deltaY2 = this.downY - _y;
                    if (Math.sqrt(deltaY2 * deltaY2 + deltaX2 * deltaX2) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        addKey(this.downKey, _x, _y);
                        this.isAnimating = true;
                        this.hasPendingUpdate = true;
                        setPanelVisible(false);
                        this.pendingKey = this.downKey;
                        prepareKeyDrag();
                        refreshKeyViews();
                        FloatViewMappingKey e2 = this.keyViews.get(this.pendingKey);
                        this.dragOffsetX = e2.getX() - (_x - this.downX);
                        this.scale = e2.getY() - (_y - this.downY);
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
                this.restoreButton.setImageResource(R.drawable.device_ic_recycle_active);
            }
            setPanelVisible(false);
            FloatViewMappingKey e3 = this.keyViews.get(this.pendingKey);
            if (e3 != null) {
                float n3 = (this.dragOffsetX + _x) - this.downX;
                float n4 = (this.scale + _y) - this.downY;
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
                    float n6 = ((this.scale + _y) - this.downY) - (((float) (shapeView.getHeight() - e3.getViewHeight())) / 2.0f);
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
}
