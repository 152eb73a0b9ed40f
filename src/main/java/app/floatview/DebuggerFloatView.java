/*
 * Draggable floating debug panel that turns a short tap into a debug command plus vibration, and a
 * drag into window movement clamped to the screen. Touch handling reads and writes the layout
 * params given through setParams, so that must be called before any touch arrives. Only the
 * screenshot button stays visible; the other two buttons and the weapon name label are hidden at
 * construction.
 */
package app.floatview;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ViewUtils;
import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.VibrationController;

public final class DebuggerFloatView extends LinearLayout {

    public WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;

    public final TextView screenshotButton;
    public final TextView saveWeaponButton;
    public final TextView saveSwitcherButton;

    /**
     * Filled once from the default display at construction; stays 0 by 0 if no window manager was
     * returned.
     */
    public final Point screenSize = new Point();

    public final Context context;
    /**
     * Window position and raw touch point at the start of a gesture; the raw point is shifted
     * during a clamped drag.
     */
    public float startParamX;
    public float startParamY;
    public float downRawX;
    public float downRawY;
    /**
     * Wall-clock time of the last down event, used to tell a tap from a long press.
     */
    public long touchDownTime;

    public DebuggerFloatView(Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.floatview_debugger, this);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(screenSize);
        }
        screenshotButton = root.findViewById(R.id.screenshot);
        saveWeaponButton = root.findViewById(R.id.saveWeapon);
        saveSwitcherButton = root.findViewById(R.id.saveSwitcher);
        TextView weaponNameText = root.findViewById(R.id.weaponName);

        saveWeaponButton.setVisibility(GONE);
        saveSwitcherButton.setVisibility(GONE);
        weaponNameText.setVisibility(GONE);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                downRawX = rawX;
                downRawY = rawY;
                // Records the window's position so moves are applied as offsets from it.
                startParamX = layoutParams.x;
                startParamY = layoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts when the movement stays within the system touch slop and lasts
                // under 500 ms; then the first button whose bounds contain the up event gets its
                // command flag set, and nothing happens if none match.
                float diffX = downRawX - rawX;
                float diffY = downRawY - rawY;
                double distance = Math
                        .sqrt(ViewUtils.scaleAndOffset(downRawY, rawY, diffY, diffX * diffX));
                // A short tap without movement triggers the button under the finger
                if (distance <= ViewConfiguration.get(context).getScaledTouchSlop() &&
                        System.currentTimeMillis() - touchDownTime < 500) {
                    DeviceInfo deviceInfo = DeviceInfo.getInstance();
                    VibrationController vibrate = VibrationController.getInstance();
                    if (AppHelper.isTouchInside(screenshotButton, event)) {
                        deviceInfo.debugCommand(true, false, false);
                        vibrate.vibrateNow();
                    } else if (AppHelper.isTouchInside(saveWeaponButton, event)) {
                        deviceInfo.debugCommand(false, true, false);
                        vibrate.vibrateNow();
                    } else if (AppHelper.isTouchInside(saveSwitcherButton, event)) {
                        deviceInfo.debugCommand(false, false, true);
                        vibrate.vibrateNow();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag the window, keeping it inside the screen bounds
                layoutParams.x = (int) (startParamX + rawX - downRawX);
                // When clamped, the down point is rebased so the window follows the finger again
                // as soon as it moves back, e.g. start 10, down 100 and finger at 50 give -40,
                // which clamps to 0 and moves the down point to 60; finger at 70 then gives x 20.
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    downRawX = startParamX + rawX - layoutParams.x;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    downRawX = startParamX + rawX - layoutParams.x;
                }
                layoutParams.y = (int) (startParamY + rawY - downRawY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    downRawY = startParamY + rawY - layoutParams.y;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    downRawY = startParamY + rawY - layoutParams.y;
                }
                // Applies the new position; the view must be attached to the window manager.
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        // Every event is consumed, so the panel receives the whole gesture.
        return true;
    }
}
