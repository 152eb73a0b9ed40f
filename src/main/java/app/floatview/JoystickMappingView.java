/*
 * Shows a square joystick overlay whose size can be changed by dragging. While pressed, a central
 * ball of radius r is drawn and four arrow icons sit r pixels left, right, above and below the
 * center. Dragging an arrow outward or inward changes r, and on release the final radius is sent
 * in a broadcast. onTouchEvent ignores all input until setShowPressed(true) has set the pressed
 * flag and drawn the starting radius. applyMode chooses what the collapsed icon shows and stores
 * the mode in the shared DeviceState, where the key-combination dialog reads it.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceState;

import java.util.List;

/**
 * 摇杆映射视图
 */
public final class JoystickMappingView extends FloatViewMappingKey {

    // 区域大小
    public final int layoutWidth;
    /**
     * Both sides come from getAreaSize, so the expanded area is always square. getViewWidth and
     * getViewHeight report these sizes only while the view is pressed.
     */
    public final int layoutHeight;
    // 摇杆大小
    public final int ballWidth;
    /**
     * The arrow icons are offset by half of these sizes so that each arrow is centered on its
     * target point rather than placed by its top-left corner.
     */
    public final int ballHeight;

    /**
     * Largest allowed radius. It keeps an arrow's center half a ball width inside the area edge.
     * Example: area 400 and ball width 60 give 200 - 30 = 170.
     */
    public final int maxRadius;
    /**
     * Smallest allowed radius, half the collapsed icon width, so the ball is never drawn smaller
     * than that icon.
     */
    public final int minRadius;
    /**
     * Committed radius in pixels. It is set on press from the inherited dp radius and on ACTION_UP
     * from the icon position, but never during a drag.
     */
    public int radius2 = 0;

    // 按下方向
    public int direction = 0;
    /**
     * Raw screen coordinates of ACTION_DOWN. Each ACTION_MOVE measures its total displacement from
     * here, not from the previous move event.
     */
    public float startX;
    public float startY;

    public final ImageView pressIcon;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final ImageView upIcon;
    public final ImageView downIcon;

    public JoystickMappingView(Context context) {
        super(context, R.layout.floatview_mapping_joystick);

        this.layoutWidth = getAreaSize();
        this.layoutHeight = getAreaSize();
        this.ballWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_width);
        this.ballHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_height);
        this.maxRadius = getAreaSize() / 2 - context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_ball_width) / 2;
        this.minRadius = context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_icon_width) / 2;
        this.pressIcon = this.findViewById(R.id.ic_joystick_press);
        this.leftIcon = this.findViewById(R.id.ic_left);
        this.rightIcon = this.findViewById(R.id.ic_right);
        this.upIcon = this.findViewById(R.id.ic_up);
        this.downIcon = this.findViewById(R.id.ic_down);

        // 设置view大小
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.joystick_layout);
        // Enlarges the inner layout to the full area so the arrows can be positioned anywhere up
        // to maxRadius.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = this.layoutWidth;
        params.height = this.layoutHeight;
        layout.setLayoutParams(params);
    }

    @Override
    public int getViewHeight() {
        // Collapsed, the view is only icon-sized; pressed, it takes the whole joystick area.
        if (this.pressed) {
            return this.layoutHeight;
        } else {
            return this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_icon_height);
        }
    }

    @Override
    public int getViewWidth() {
        if (this.pressed) {
            return this.layoutWidth;
        } else {
            return this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_icon_width);
        }
    }

    @Override
    public void setShowPressed(boolean isPressed) {
        this.pressed = isPressed;
        if (isPressed) {
            // Converts the inherited radius from dp to pixels. moveBall(0) then draws that radius,
            // clamped to the min/max range, but radius2 itself keeps the unclamped value.
            this.radius2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.radius, this.context.getResources().getDisplayMetrics());
            this.moveBall(0);
        } else {
            // Collapsing hides the ball and all four arrows. The radius is left in radius2 for the
            // next press.
            this.pressIcon.setVisibility(View.GONE);
            // 隐藏所有箭头
            this.layoutArrows(0, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based, so the deltas stay valid even if the view moves during
        // the drag.
        float x = event.getRawX();
        float y = event.getRawY();

        // Returning false leaves the event unhandled, so a collapsed view never starts a gesture.
        if (!this.pressed) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = x;
                this.startY = y;
                // Direction codes are 1 left, 2 right, 3 up and 4 down. A down event outside every
                // arrow returns false, and Android then sends no further events of that gesture to
                // this view.
                if (AppHelper.isTouchInside(this.leftIcon, event)) {
                    this.direction = 1;
                } else if (AppHelper.isTouchInside(this.rightIcon, event)) {
                    this.direction = 2;
                } else if (AppHelper.isTouchInside(this.upIcon, event)) {
                    this.direction = 3;
                } else if (AppHelper.isTouchInside(this.downIcon, event)) {
                    this.direction = 4;
                } else {
                    this.direction = 0;
                }
                if (this.direction == 0) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.direction == 0) {
                    return false;
                }
                int moveLen = 0;
                // The sign makes moving away from the center positive for each arrow. Example: on
                // the left arrow, starting at x=500 and moving to 460 gives moveLen 40, so the
                // radius grows by 40.
                if (1 == this.direction) {
                    moveLen = (int) (this.startX - x);
                } else if (2 == this.direction) {
                    moveLen = (int) (x - this.startX);
                } else if (3 == this.direction) {
                    moveLen = (int) (this.startY - y);
                } else if (4 == this.direction) {
                    moveLen = (int) (y - this.startY);
                }
                // The drag adds to radius2 only for drawing, so repeated move events do not
                // accumulate.
                this.moveBall(moveLen);
                break;
            case MotionEvent.ACTION_UP:
                if (this.direction == 0) {
                    return false;
                }
                // The radius is recovered from the centered press icon. If its parent is
                // layoutWidth wide, an icon of width 2r has X = layoutWidth/2 - r. Example: with
                // width 400 and r=120, X is 80 and 200 - 80 = 120.
                this.radius2 = (int) (this.layoutWidth / 2 - this.pressIcon.getX());
                // Receivers get the committed radius in pixels under the "radius" extra.
                Intent broadcast = new Intent("com.ixvivel.game.floatview.FloatViewMappingJoystick.result");
                broadcast.putExtra("radius", radius2);
                this.context.sendBroadcast(broadcast);
                break;
        }
        // Any other action, such as cancel, is reported as handled.
        return true;
    }

    /**
     * 获取摇杆的区域大小，单位像素
     */
    public static int getAreaSize() {
        // Comes from the DeviceInfo singleton, so every joystick view uses the same area size.
        return DeviceInfo.getInstance().joystickAreaSize;
    }

    public final void moveBall(int moveLen) {
        // Clamps to the range minRadius to maxRadius. Example: radius2 150, moveLen 40, maxRadius
        // 170 gives 190, which is clamped to 170.
        int radius = this.radius2 + moveLen;
        if (radius > this.maxRadius) {
            radius = this.maxRadius;
        }
        if (radius < this.minRadius) {
            radius = this.minRadius;
        }

        // The ball is a square of side 2r kept centered in its parent, which is why its X equals
        // center minus r.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(radius * 2, radius * 2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.pressIcon.setLayoutParams(params);
        this.pressIcon.setVisibility(View.VISIBLE);
        this.layoutArrows(radius, true);
    }

    public final void layoutArrows(int radius, boolean showAll) {
        if (showAll) {
            // 更新控件位置
            this.leftIcon.setX(this.layoutWidth / 2 - radius - this.ballWidth / 2);
            this.leftIcon.setY(this.layoutHeight / 2 - this.ballHeight / 2);
            this.leftIcon.setVisibility(View.VISIBLE);

            this.rightIcon.setX(this.layoutWidth / 2 + radius - this.ballWidth / 2);
            this.rightIcon.setY(this.layoutHeight / 2 - this.ballHeight / 2);
            this.rightIcon.setVisibility(View.VISIBLE);

            this.upIcon.setX(this.layoutWidth / 2 - this.ballWidth / 2);
            this.upIcon.setY(this.layoutHeight / 2 - radius - this.ballHeight / 2);
            this.upIcon.setVisibility(View.VISIBLE);

            this.downIcon.setX(this.layoutWidth / 2 - this.ballWidth / 2);
            this.downIcon.setY(this.layoutHeight / 2 + radius - this.ballHeight / 2);
            this.downIcon.setVisibility(View.VISIBLE);
        } else {
            this.leftIcon.setVisibility(View.GONE);
            this.rightIcon.setVisibility(View.GONE);
            this.upIcon.setVisibility(View.GONE);
            this.downIcon.setVisibility(View.GONE);
        }
    }

    public final void applyMode(int mode, List<String> keyArray) {
        // Mode -1 shows the joystick image, modes 0 and 1 show four key labels, and every other
        // value shows the mouse-right image.
        if (mode == -1) {
            ImageView icon = (ImageView) this.findViewById(R.id.ic_joystick);
            icon.setBackgroundResource(R.drawable.float_mapping_gp_front_joystick);
            icon.setVisibility(View.VISIBLE);

            View group = this.findViewById(R.id.ic_joystick_keys);
            group.setVisibility(View.GONE);
        } else if (mode == 0 || mode == 1) {
            TextView keyUp = (TextView) this.findViewById(R.id.ic_joystick_key_up);
            // keyArray must hold at least four labels, in the order up, down, left, right.
            keyUp.setText(keyArray.get(0));

            TextView keyDown = (TextView) this.findViewById(R.id.ic_joystick_key_down);
            keyDown.setText(keyArray.get(1));

            TextView keyLeft = (TextView) this.findViewById(R.id.ic_joystick_key_left);
            keyLeft.setText(keyArray.get(2));

            TextView keyRight = (TextView) this.findViewById(R.id.ic_joystick_key_right);
            keyRight.setText(keyArray.get(3));

            View icon = this.findViewById(R.id.ic_joystick);
            icon.setVisibility(View.GONE);

            View group = this.findViewById(R.id.ic_joystick_keys);
            group.setVisibility(View.VISIBLE);
        } else {
            ImageView icon = (ImageView) this.findViewById(R.id.ic_joystick);
            icon.setBackgroundResource(R.drawable.float_mapping_gp_front_mouse_right);
            icon.setVisibility(View.VISIBLE);

            View group = this.findViewById(R.id.ic_joystick_keys);
            group.setVisibility(View.GONE);
        }
        // The stored mode is later read as configIndex when the key-combination dialog decides
        // which navigation keys to disable.
        DeviceState.getInstance().configIndex = mode;
    }
}
