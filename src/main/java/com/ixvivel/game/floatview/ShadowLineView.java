/*
 * Draws a list of line segments, each in one color with a filled dot of another color at both
 * ends, through one shared Paint whose alpha is set for each segment. Colors, stroke width and dot
 * radius are read from resources once, during construction; each draw paints the entries of the
 * public list in list order.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.miracletek.game.R;

import java.util.ArrayList;

/**
 * Draws a set of lines with a dot at each end, each line faded by its own alpha.
 */

public class ShadowLineView extends AppCompatImageView {

    public int dotColor;
    public int lineColor;
    public int dotRadius;
    public final Paint paint = new Paint();
    /**
     * The list is raw, and onDraw casts every element to ShadowLine, so any other type stored here
     * throws ClassCastException when drawn.
     */
    public final ArrayList lines = new ArrayList();

    public ShadowLineView(Context context) {
        super(context, null);
        initStyle(context);
    }

    public ShadowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        for (ShadowLine line : (ArrayList<ShadowLine>) lines) {

            // setColor also replaces alpha, so the color is set before the fade; an alpha of 0.5
            // gives (int) 127.5 = 127.
            paint.setColor(lineColor);
            paint.setAlpha((int) (line.alpha * 255.0F));
            canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, paint);

            // Dots are drawn after the line, so they cover its ends.
            paint.setColor(dotColor);
            paint.setAlpha((int) (line.alpha * 255.0F));
            canvas.drawCircle(line.start.x, line.start.y, (float) ShadowLineView.this.dotRadius, paint);
            canvas.drawCircle(line.end.x, line.end.y, (float) ShadowLineView.this.dotRadius, paint);
        }
    }

    public final void initStyle(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Unit 1 is dip, so the stroke is 1dp in pixels, for example 3px at density 3.
        paint.setStrokeWidth(TypedValue.applyDimension(1, 1.0F, dm));
        Resources res = context.getResources();
        lineColor = res.getColor(R.color.lib_color_8);
        dotColor = res.getColor(R.color.base_color_assist_orange);
        // Truncated to whole pixels: at density 2.625, 7.875 becomes 7.
        dotRadius = (int) TypedValue.applyDimension(1, 3.0F, dm);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ShadowLineView.
     */
    public final class ShadowLine {
        public final float alpha;
        public final Point start;
        public final Point end;

        public ShadowLine(Point start, Point end, float alpha) {
            this.start = start;
            this.end = end;
            this.alpha = alpha;
        }
    }

}
