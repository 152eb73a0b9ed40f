package app.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

public final class SpotlightView extends OrientationView {
    /**
     * Full physical display size in pixels, including the system bar areas, fixed once at
     * construction.
     */
    public final int viewWidth;
    public final int viewHeight;

    public float centerX = 0;
    public float centerY = 0;
    public float radius = 0;

    /**
     * Raw screen position of the last ACTION_DOWN; each move is applied as an offset from this
     * point.
     */
    public float touchStartX, touchStartY;
    public float dragOriginX = 0;
    public float dragOriginY = 0;
    public boolean dragging = false;

    public final Paint dimPaint;
    public final Paint clearPaint;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                dragging = false;

                // The hit test uses the circle's bounding square, so a press in its corners, just
                // outside the circle, still starts a drag.
                boolean inside = x >= centerX - radius && x <= centerX + radius &&
                        y >= centerY - radius && y <= centerY + radius;

                if (inside) {
                    dragging = true;
                    dragOriginX = centerX;
                    dragOriginY = centerY;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The center moves by the finger's distance from the press: origin 540 with a
                    // press at 600 that moves to 650 gives 590.
                    centerX = dragOriginX + x - touchStartX;
                    centerY = dragOriginY + y - touchStartY;
                    invalidate();
                }
                break;
        }
        // Returning true for every action keeps the MOVE events coming after DOWN, even when the
        // press missed the circle.
        return true;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public SpotlightView(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels;

        // Integer division: a 1081-pixel width puts the center at 540.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        radius = 200;

        // Dim overlay
        dimPaint = new Paint();
        dimPaint.setColor(0xAA000000); // semi-transparent black

        // Paint to clear circle
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // SRC_OUT with a fully transparent source leaves zero alpha wherever it draws, so the
        // circle punches a clear hole in the dim layer instead of painting over it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        clearPaint.setAntiAlias(true);
    }

    public Rect getRect() {
        // Bounding square truncated to ints; center 540 with radius 200 spans 340 to 740.
        return new Rect(
                (int)(centerX - radius),
                (int)(centerY - radius),
                (int)(centerX + radius),
                (int)(centerY + radius)
        );
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fill screen with semi-transparent black
        canvas.drawRect(0, 0, viewWidth, viewHeight, dimPaint);

        // Clear the circle with SRC_OUT
        canvas.drawCircle(centerX, centerY, radius, clearPaint);
    }
}
