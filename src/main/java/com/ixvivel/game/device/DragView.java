/*
 * Makes an image view behave as a joystick knob. It follows the finger by translation, limited to
 * a circle of maxRadius pixels around its resting place, and springs back on release or cancel.
 */
package com.ixvivel.game.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DragView extends androidx.appcompat.widget.AppCompatImageView {
    public float downX;
    public float downY;
    public float maxRadius;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxRadius = 100;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float startX = getX();
                float endX = startX + getWidth();
                float startY = getY();
                float endY = startY + getHeight();
                downX = event.getRawX();
                downY = event.getRawY();
                this.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the raw screen point recorded at ACTION_DOWN, so the
                // view's own translation does not feed back into them.
                float moveX = event.getRawX() - downX;
                float moveY = event.getRawY() - downY;
                float radius = (float)Math.sqrt(Math.pow(moveX, 2) + Math.pow(moveY, 2));
                if (radius < this.maxRadius) { //超过限制会保持x,y实时比例
                    this.setTranslationX(moveX);
                    this.setTranslationY(moveY);
                } else {    // 超出限制半径，取边界坐标
                    // Scales the offset onto the circle while keeping its direction. For example,
                    // a move of (120, 160) has radius 200; with maxRadius 100 the translation
                    // becomes (60, 80).
                    this.setTranslationX(moveX / radius * this.maxRadius);
                    this.setTranslationY(moveY / radius * this.maxRadius);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setTranslationX(0);
                this.setTranslationY(0);
                this.setPressed(false);
                break;
        }
        // Every event is consumed, so the view keeps receiving the moves of a drag it started.
        return true;
    }

    /**
     * The new limit applies from the next move event on.
     */
    public void setRadius(float radius) {
        maxRadius = radius;
    }
}
