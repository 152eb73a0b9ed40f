/*
 * Declares what a screen-image detector offers over a packed ARGB pixel array of a given width and
 * height. It can binarize a region, or locate a blob, sight or figure as a bounding Rect,
 * returning null when nothing valid is found. It also exposes tuning getters and a debug switch.
 * The nested HueReference keeps one color's hue and measures other colors against it.
 */
package app.weapon;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

public interface BlobDetector {
    float getNoiseLevel();

    float getOffset();

    float getMargin();

    float getMatchScore();

    Rect binarizeRegion(final int[] rgba, final int width, final int height, final Size size, final int[][] rgb,
                        final boolean fullScreen); // null if invalid

    boolean isFilled(final int[] rgba, final int width, final int height, final Rect position);

    void refine(final int[] rgba, final int width, final int height, final Rect position, final float noiseLevel);

    Rect findBlob(final int[] rgba, final int width, final int height, final float noiseLevel, final boolean fullScreen); // null if invalid

    int getStep();

    Rect findSight(final int[] rgba, final int width, final int height, final float noiseLevel, final boolean fullScreen); // null if invalid

    Rect findFigure(final int[] rgba, final int width, final int height, final float noiseLevel, final int level,
                    final boolean fullScreen); // null if invalid

    void setDebug(final boolean debug);

    // reference hue
    final class HueReference {
        public final double hue;
        /**
         * Scratch buffer reused by the constructor and by hueDistance, so after a distance call it
         * holds the last compared color rather than the reference.
         */
        public final float[] hsv = new float[3];

        public HueReference(final int color) {
            final int alpha = Color.alpha(color);
            final int red = Color.red(color);
            final int green = Color.green(color);
            final int blue = Color.blue(color);

            Color.colorToHSV(color, hsv);

            hue = hsv[0];
        }

        /**
         * Returns the hue gap relative to the reference hue; for example, reference 60 and a color
         * of hue 45 give 15 / 60 = 0.25. A reference hue of 0 cannot be divided by, so that case
         * returns 0 only when the color's hue is also 0, and Double.MAX_VALUE otherwise.
         */
        public double hueDistance(final int color) {
            Color.colorToHSV(color, hsv);
            if (hue != 0.0)
                return Math.abs(hue - hsv[0]) / hue;
            else {
                if (hsv[0] != 0.0f)
                    return Double.MAX_VALUE;
                else
                    return 0.0; // same base color
            }
        }
    }
}
