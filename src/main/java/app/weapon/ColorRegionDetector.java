/*
 * Classifies screen captures by colour in HSV space for the BlobDetector interface. findFigure and
 * findSight convert each pixel of a row-major width×height array to HSV. They count the pixels
 * that fall inside a hue band and track those pixels' bounding box. They return the box only when
 * the matched fraction of the whole frame lies inside a threshold window, which is looser when
 * lenient is set. isFilled rewrites the pixels of a rectangle in place into a black, white and
 * transparent mask and reports whether enough pure-red pixels were present.
 */
package app.weapon;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

import androidx.activity.result.DebugUtils;

import app.color.ColorUtil;
import app.ui2.ViewUtils;

public final class ColorRegionDetector
implements BlobDetector {
    /**
     * Set through setDebug. When true, every scanned row is also logged as pipe-separated HSV
     * strings, which costs a string build per pixel.
     */
    public boolean debug = false;

    /**
     * Uses none of the pixels, masks or lenient flag: the rectangle has exactly size's width and
     * height, placed from half the frame size, and because left and offsetX come from the same
     * call with the same arguments, right is left plus that width (top and bottom likewise).
     */
    @Override
    public final Rect binarizeRegion(int[] pixels, int width, int height, Size size, int[][] masks, boolean lenient) {
        int halfWidth = width / 2;
        int left = DebugUtils.centeredLeft(size, 2, halfWidth);
        int halfHeight = height / 2;
        int top = ViewUtils.subtractHeightFraction(size, 2, halfHeight);
        int offsetX = DebugUtils.centeredLeft(size, 2, halfWidth);
        int right = size.getWidth() + offsetX;
        int offsetY = ViewUtils.subtractHeightFraction(size, 2, halfHeight);
        int bottom = size.getHeight() + offsetY;
        return new Rect(left, top, right, bottom);
    }

    /**
     * Always returns null, so callers get no blob region from this detector.
     */
    @Override
    public final Rect findBlob(int[] pixels, int width, int height, float saturation, boolean lenient) {
        return null;
    }

    @Override
    public final Rect findFigure(int[] pixels, int width, int height, float saturation, int index, boolean lenient) {
        // Starts inverted (left=width, top=height, right=-1, bottom=-1) so the first match sets
        // all four edges; the edges end up as inclusive pixel coordinates of the outermost
        // matches.
        Rect rect = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float count = 0.0f;
        for (int y = 0; y < height; y++) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int x = 0; x < width; x++) {
                ColorUtil.toHsv(pixels[width * y + x], hsv);
                if (this.debug) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("|");
                    }
                    stringBuilder.append(DebugUtils.formatHsv(x, hsv));
                }
                float hue = hsv[0];
                // A pixel matches with hue from 50 up to but not including 60 degrees, saturation
                // at least the caller's threshold and brightness above 0.5.
                if (hue >= 50.0f && hue < 60.0f && hsv[1] >= saturation && hsv[2] > 0.5f) {
                    count += 1.0f;
                    if (x < rect.left) {
                        rect.left = x;
                    }
                    if (x > rect.right) {
                        rect.right = x;
                    }
                    if (y < rect.top) {
                        rect.top = y;
                    }
                    if (y > rect.bottom) {
                        rect.bottom = y;
                    }
                }
            }
            if (this.debug) {
                String tag = DebugUtils.buildLabel("figure", index);
                Logger.writeLog(tag, stringBuilder.toString(), y > 0);
            }
        }
        // Fraction of the whole frame, not of the box: in a 100×100 frame, 800 matches give 0.08,
        // which passes the lenient window and the non-1 index window (0.05 to 0.75) but fails
        // index 1 (above 0.1). A zero-size frame gives 0/0, NaN, which fails every comparison and
        // returns null, so the inverted rect never escapes.
        float ratio = count / (width * height);
        if (this.debug) {
            Logger.writeLog(DebugUtils.buildLabel("figure", index), "figure ratio: " + ratio, true);
        } else {
            app.ui2.ViewUtils.logWithFloat("figure ratio: ", ratio);
        }
        if (lenient) {
            if (ratio > 0.05f && ratio < 0.75f) {
                return rect;
            }
            return null;
        }
        // In strict mode index 1 needs more than 10% coverage and other indices more than 5%; both
        // reject 75% or more.
        if (index == 1) {
            if (ratio > 0.1f && ratio < 0.75f) {
                return rect;
            }
        } else if (ratio > 0.05f && ratio < 0.75f) {
            return rect;
        }
        return null;
    }

    @Override
    public final Rect findSight(int[] pixels, int width, int height, float saturation, boolean lenient) {
        Rect rect = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float count = 0.0f;
        for (int y = 0; y < height; y++) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int x = 0; x < width; x++) {
                ColorUtil.toHsv(pixels[width * y + x], hsv);
                if (this.debug) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("|");
                    }
                    stringBuilder.append(DebugUtils.formatHsv(x, hsv));
                }
                float hue = hsv[0];
                // red hues wrap around 0
                if ((hue >= 355.0f || hue < 5.0f) && hsv[1] >= saturation) {
                    count += 1.0f;
                    if (x < rect.left) {
                        rect.left = x;
                    }
                    if (x > rect.right) {
                        rect.right = x;
                    }
                    if (y < rect.top) {
                        rect.top = y;
                    }
                    if (y > rect.bottom) {
                        rect.bottom = y;
                    }
                }
            }
            if (this.debug) {
                Logger.writeLog("sight", stringBuilder.toString(), y > 0);
            }
        }
        // Example: a 50×50 frame is 2500 pixels, so 1000 red pixels give 0.4 and pass both
        // windows, while 500 give 0.2 and pass only the lenient one (above 0.15). The exclusive
        // upper bound of 1.0 rejects a frame that is entirely red.
        float ratio = count / (width * height);
        if (this.debug) {
            Logger.writeLog("sight", "sight ratio: " + ratio, true);
        } else {
            app.ui2.ViewUtils.logWithFloat("sight ratio: ", ratio);
        }
        if (lenient) {
            if (ratio > 0.15f && ratio < 1.0f) {
                return rect;
            }
            return null;
        }
        if (ratio > 0.3f && ratio < 1.0f) {
            return rect;
        }
        return null;
    }

    /**
     * Fixed tuning values reported to callers: zero margin and noise, match score 0.85, offset
     * 0.4, step 1.
     */
    @Override
    public final float getMargin() {
        return 0.0f;
    }

    @Override
    public final float getMatchScore() {
        return 0.85f;
    }

    @Override
    public final float getNoiseLevel() {
        return 0.0f;
    }

    @Override
    public final float getOffset() {
        return 0.4f;
    }

    @Override
    public final int getStep() {
        return 1;
    }

    /**
     * Walks the rectangle, clipped only at the frame's right and bottom edges, and overwrites each
     * pixel. Transparent pixels become 0. Pixels with hue exactly 0, 120 or 300 and brightness
     * above 0.45 become white (-1). Strongly saturated pixels with hue 25 to 35 also become white.
     * All others become opaque black.
     */
    @Override
    public final boolean isFilled(int[] pixels, int width, int height, Rect rect) {
        float[] hsv = new float[3];
        float count = 0.0f;
        for (int y = rect.top; y < rect.bottom && y < height; y++) {
            for (int x = rect.left; x < rect.right && x < width; x++) {
                int index = width * y + x;
                int color = pixels[index];
                ColorUtil.toHsv(color, hsv);
                if (Color.alpha(color) == 0) {
                    pixels[index] = 0;
                } else if ((hsv[0] == 120.0f || hsv[0] == 300.0f || hsv[0] == 0.0f) && hsv[2] > 0.45f) {
                    pixels[index] = -1;
                } else if (hsv[0] >= 25.0f && hsv[0] < 35.0f && hsv[1] > 0.7f && hsv[2] > 0.2f) {
                    pixels[index] = -1;
                } else {
                    pixels[index] = -16777216;
                }
                // Uses the colour read before the overwrite, so the mask written above does not
                // affect the count.
                if (Color.red(color) > 50 && Color.green(color) == 0 && Color.blue(color) == 0) {
                    count += 1.0f;
                }
            }
        }
        // Divides by the full rectangle area even when clipping skipped pixels, which lowers the
        // ratio. An empty rectangle gives NaN and so false.
        float ratio = count / (rect.height() * rect.width());
        app.ui2.ViewUtils.logWithFloat("no bullet ratio: ", ratio);
        return ratio > 0.05f && ratio < 1.0f;
    }

    /**
     * Does nothing; the rectangle and pixels are left as they are.
     */
    @Override
    public final void refine(int[] pixels, int width, int height, Rect rect, float threshold) {
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }
}
