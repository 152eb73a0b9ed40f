package floatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.MouseConfigManager;
import com.ixvivel.game.util.VibrationController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overlay showing the current key mapping; mode picks which key set findKeyAt hit-tests (MODE_GAME
 * uses entryMap, the others filter keyViews).
 */
public final class CurrentConfigView extends BaseOverlay {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_GAME = 1;
    public static final int MODE_MACRO = 2;

    private static final int MSG_SHOW_POPUP = 1001;
    private static final int MSG_SHOW_MOUSE_RECT = 1002;

    public final View anchor;
    public final Context context;
    public final RelativeLayout mappingLayout;
    public final RelativeLayout keyContainer;
    public final SimulatorView bounds;
    public final LinearLayout bottomBar;
    public final MouseConfigManager configManager;
    public final ImageView closeButton;
    public final LinearLayout bottomLayout;
    public final TextView labelLB;
    public final TextView labelM;
    public final TextView labelH;
    public final int screenWidth;
    public final int screenHeight;
    public final PopupHandler handler;

    public final HashMap<String, KeyBinding2> keyViews = new HashMap<>();
    public final HashMap<String, KeyBinding2> entryMap;

    public String lastKey = null;
    public boolean applyAfterSave = false;

    public float opacity;
    public int mode = 0;
    public String pendingKey = null;

    public boolean isLocked = false;
    public boolean active = false;
    public boolean hasV9 = false;
    public boolean comboMode;
    public boolean receiverRegistered;
    public final BroadcastReceiver actionReceiver;
    public long endTime;

    public MouseMappingView frameView;
    public ArrayList<MouseConfig> bindings;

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

    public final void cancelPendingMessages() {
        // The mouse-rect message is cleared only in combo mode; the popup message and the mini
        // info view are always cleared.
        if (comboMode) {
            handler.removeMessages(MSG_SHOW_MOUSE_RECT);
        }
        handler.removeMessages(MSG_SHOW_POPUP);
        AssistEditSession.miniInfoView().hide();
    }

    /**
     * Returns the key name whose view contains the motion event, or null.
     * Handles the special JOYSTICK hit test (icon-size dependent).
     */
    public final String findKeyAt(MotionEvent event) {
        // Game mode hit-tests entryMap instead of keyViews. HashMap order is unspecified, so with
        // overlapping views any one of them may win.
        if (mode == MODE_GAME) {
            for (String key : entryMap.keySet()) {
                if (AppHelper.isTouchInside(entryMap.get(key), event)) {
                    return key;
                }
            }
            return null;
        }

        for (String key : keyViews.keySet()) {
            KeyBinding2 view = keyViews.get(key);
            // Normal mode skips version keys; macro mode keeps only version keys other than V6.
            if (mode == MODE_NORMAL) {
                if (MouseConfig.isValidVersion(key)) continue;
            } else if (mode == MODE_MACRO && (!MouseConfig.isValidVersion(key) || "V6".equals(key))) {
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

    public final class PopupHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_POPUP) {
                AssistEditSession miniInfo = AssistEditSession.miniInfoView();
                PropertyView panel = miniInfo.property;
                // Nothing is shown while the property panel is already on screen.
                boolean alreadyShown = (panel != null && miniInfo.isPropertyShown(panel));

                if (!alreadyShown) {
                    KeyBinding2 view = keyViews.get(pendingKey);
                    AssistEditSession session = AssistEditSession.miniInfoView();
                    float x = view.getX();
                    float y = view.getY();
                    view.getViewWidth();
                    int viewHeight = view.getViewHeight();
                    // The popup window is created once per session. Its params are built only on
                    // first creation, so its position comes from the key pending at that moment.
                    if (session.infoView == null) {
                        session.infoView = new InfoPopupView(context);
                        if (session.infoParams == null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            session.infoParams = params;
                            params.format = 1;
                            params.flags = 8;
                            if (Build.VERSION.SDK_INT >= 28) {
                                androidx.emoji2.text.AUx_2.Ηµ(params);
                            }
                            session.infoParams.type = AssistEditSession.getWindowType();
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
                        session.addWindowView(session.infoView, session.infoParams);
                        session.updateInfoView();
                    }
                }
            } else if (msg.what == MSG_SHOW_MOUSE_RECT) {
                closeButton.setVisibility(View.GONE);
                keyContainer.setVisibility(View.GONE);
                CurrentConfigView.this.setPanelVisible(false);
                mappingLayout.setVisibility(View.VISIBLE);
                Rect bounds = configManager.currentConfig.bounds;
                MouseMappingView frame = frameView;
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
                    for (KeyBinding2 view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setY(view.getY() - 1);
                            VibrationController.getInstance().vibrateNow();
                            AssistEditSession.miniInfoView().nudge(0, -1);
                            break;
                        }
                    }
                } else if (msg.arg1 == 1) {
                    for (KeyBinding2 view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setY(view.getY() + 1);
                            VibrationController.getInstance().vibrateNow();
                            AssistEditSession.miniInfoView().nudge(0, 1);
                            break;
                        }
                    }
                } else if (msg.arg1 == 2) {
                    for (KeyBinding2 view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setX(view.getX() - 1);
                            VibrationController.getInstance().vibrateNow();
                            AssistEditSession.miniInfoView().nudge(-1, 0);
                            break;
                        }
                    }
                } else if (msg.arg1 == 3) {
                    for (KeyBinding2 view : owner.keyViews.values()) {
                        if (view.getFocused()) {
                            view.setX(view.getX() + 1);
                            VibrationController.getInstance().vibrateNow();
                            AssistEditSession.miniInfoView().nudge(1, 0);
                            break;
                        }
                    }
                }

                // After the nudge, the new screen centre is written back into the bindings. This
                // stops here when pendingKey has no view.
                KeyBinding2 keyView = owner.keyViews.get(owner.pendingKey);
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
                        int iconWidth = LabelView.getIconSize();
                        int iconHeight = LabelView.getIconSize();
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
                                JoystickSettings page = config.pages.get(j);
                                if (page == null || !page.title.equals(owner.pendingKey)) {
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
}
