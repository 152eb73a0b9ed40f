/*
 * Draws a thin orange crosshair over the image: a horizontal line at 56.4 percent of the view's
 * height and a vertical line through its horizontal centre.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.miracletek.game.R;

public class MobaGuideView extends AppCompatImageView {
    /**
     * Paints both lines. Its 1 dp stroke width sets their thickness in pixels from the display
     * density, so a density of 3 gives 3 px.
     */
    public final Paint fillPaint = new Paint();
    public MobaGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics display = context.getResources().getDisplayMetrics();

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display));
        fillPaint.setColor(context.getResources().getColor(R.color.base_color_assist_orange));

        final Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display));
        strokePaint.setColor(context.getResources().getColor(R.color.base_color_assist_orange));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int w = getWidth(), h = getHeight();
        // The horizontal line sits below the middle, so a view 1000 pixels tall puts it at y 564.
        final float centerX = w / 2.0f, centerY = h * 0.564f;

        canvas.drawLine(0.0f, centerY, w, centerY, fillPaint);
        canvas.drawLine(centerX, 0, centerX, h, fillPaint);
    }
}
