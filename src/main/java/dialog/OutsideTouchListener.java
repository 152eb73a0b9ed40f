/*
 * Forwards touches outside a dialog's content to the dialog. On each touch the content area is
 * rebuilt from the stored offset plus the content view's current position and size. Touches inside
 * it pass through unhandled, and a copy of any other touch goes to the dialog's onTouchEvent,
 * whose result is returned.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left, top;

    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        left = bounds.left;
        top = bounds.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        View content = view.findViewById(android.R.id.content);
        // For example, left 10 with a content left of 0 and a width of 200 gives the range 10 to
        // 210.
        float l = left + content.getLeft();
        float r = l + content.getWidth();
        float t = top + content.getTop();
        float b = t + content.getHeight();

        RectF area = new RectF(l, t, r, b);
        if (area.contains(motionEvent.getX(), motionEvent.getY())) return false;

        MotionEvent event = MotionEvent.obtain(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            event.setAction(MotionEvent.ACTION_OUTSIDE);

        // Below API 28 the copy becomes a down event placed one pixel beyond the window touch
        // slop, up and to the left of the window's corner.
        if (Build.VERSION.SDK_INT < 28) {
            event.setAction(MotionEvent.ACTION_DOWN);
            // now make it outside
            event.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        view.performClick();

        return dialog.onTouchEvent(event);
    }
}
