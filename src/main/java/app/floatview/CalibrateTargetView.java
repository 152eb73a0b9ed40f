/*
 * Floating target view whose size is fixed from a rectangle at construction and whose window is
 * moved so its container's center sits on a given rectangle's center. The constructor sets the
 * size and a vertical offset; setPos repositions the window and records the new rectangle, which
 * getPosition returns.
 */
package app.floatview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class CalibrateTargetView extends RelativeLayout {

    public final WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;
    public final PointF offset;
    public final View container;
    public Rect position;

    public CalibrateTargetView(Context context, Rect position, boolean square,
                               WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);

        this.windowManager = windowManager;
        this.layoutParams = layoutParams;

        LayoutInflater.from(context)
                .inflate(R.layout.floatview_calibrate_accessory_target, this);
        View target = findViewById(R.id.target);

        // The target is made 20% larger than the rectangle; with square set, the height takes the
        // width and the offset recenters the scaled rectangle vertically, e.g. 100x50 gives
        // 120x120 and an offset of (120 - 60) / 2 = 30.
        LinearLayout.LayoutParams layout = ((LinearLayout.LayoutParams) target.getLayoutParams());
        layout.width = (int) (position.width() * 1.2f);
        if (square) {
            layout.height = layout.width;
            offset = new PointF(0, (layout.height - position.height() * 1.2f) / 2);
        } else {
            layout.height = (int) (position.height() * 1.2f);
            offset = new PointF(0, 0);
        }
        target.setLayoutParams(layout);
        container = findViewById(R.id.container);

        this.position = position;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public Rect getPosition() {
        return position;
    }

    public void setPos(Rect position) {
        Rect absRect = Device.getRotatedRect();

        int centerX = position.centerX();
        int centerY = position.centerY();

        // Uses the container's current laid-out size and subtracts the origin of Device's rotated
        // rect so the window coordinates are relative to it; the view must already be added to the
        // window manager for updateViewLayout to succeed.
        layoutParams.x = (int) (centerX - container.getWidth() / 2.0f - absRect.left + offset.x);
        layoutParams.y = (int) (centerY - container.getHeight() / 2.0f - absRect.top + offset.y);
        windowManager.updateViewLayout(this, layoutParams);

        this.position = position;
    }

}
