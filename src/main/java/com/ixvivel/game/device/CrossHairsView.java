/*
 * Draws a crosshair centred in the view in one of three styles chosen by mode: a filled dot, four
 * separated bars, or a stroked circle clipped to a horizontal band. The constructor converts fixed
 * dp sizes to pixels. setCrosshair changes the mode, colour and radius, then requests a redraw.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A custom view that represents a crosshairs.
 */
public class CrossHairsView extends androidx.appcompat.widget.AppCompatImageView {
  public final Paint paint = new Paint();
  public float strokeWidth;
  public int mode = 0;
  /**
   * radius is in dp; size is the same value in pixels and is what modes 0 and 1 draw with.
   */
  public float radius;
  public float size;
  public float gapLength;
  public CrossHairsView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    // Pixels
    final Resources r = context.getResources();
    final DisplayMetrics metrics = r.getDisplayMetrics();
    strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      1.7f, metrics);
    gapLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      10f,  metrics);

    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(strokeWidth);
    radius = 4.0f;
    size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,  metrics);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Draw crosshairs.
    float centerX = getWidth() / 2f;
    float centerY = getHeight() / 2f;
    switch (mode) {
      case 1:
        paint.setStyle(Paint.Style.FILL);
        // Each arm starts size pixels from the centre and runs gapLength further, strokeWidth
        // thick. With the defaults of 4 dp and 10 dp, an arm spans 4 to 14 dp from the centre.
        canvas.drawRect(centerX - size - gapLength, centerY - strokeWidth / 2f, centerX - size, centerY + strokeWidth / 2f, paint);
        canvas.drawRect(centerX + size, centerY - strokeWidth / 2f, centerX + size + gapLength, centerY + strokeWidth / 2f, paint);
        canvas.drawRect(centerX - strokeWidth / 2f, centerY - size - gapLength, centerX + strokeWidth / 2f, centerY - size, paint);
        canvas.drawRect(centerX - strokeWidth / 2f, centerY + size, centerX + strokeWidth / 2f, centerY + size + gapLength, paint);
        break;
      case 0:
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, size, paint);
        break;
      case 2:
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();

        float margin = strokeWidth / 2f;
        // Mode 2 scales the circle to the view width, not to size: a radius of 15 reaches the left
        // and right edges less half the stroke, and 7.5 gives half that. This local shadows the
        // radius field.
        float radius = (centerX - margin) * this.radius / 15;
        float clipHalfHeight = radius * 3f / 6f;
        // The clip keeps a band half the circle's radius above and below the centre, so only the
        // left and right arcs show. save and restore confine the clip to this drawing.
        canvas.clipRect(new Rect(0, (int)(centerY - clipHalfHeight), (int)(2 * centerX), (int)(centerY + clipHalfHeight)));
        // 使用 STROKE 画个圈
        canvas.drawCircle(centerX, centerY, radius, paint);

        canvas.restore();
        break;
      // Any other mode value draws nothing.
      default:
        break;
    }
  }

  public final void setCrosshair(int mode, float radius, int color) {
    this.mode = mode;
    this.paint.setColor(color);
    this.radius = radius;
    size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,  this.getContext().getResources().getDisplayMetrics());
    invalidate();
  }
}
