package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

/**
 * The detect methods return null when nothing matches the thresholds.
 */
public interface ReticleDetector {
    float getMatchScore();
    float getMinLuma();
    float getMaxScore();
    int getMode();
    float getOffset();
    void setDebug(boolean debug);
    Rect detect(int[] px, int width, int height, Size size, int[][] mask, boolean activation);

    Rect detectReload(int[] px, int width, int height, float saturation, boolean activation);
    Rect detectSight(int[] px, int width, int height, float saturation, boolean activation);

    boolean isOccluded(int[] imgPixels, int imgWidth, int imgHeight, Rect detectionArea);
    void adjust(int[] imgPixels, int imgWidth, int imgHeight, Rect detectionArea, float occlusionRatio);

    Rect detectFigure(int[] px, int width, int height, float saturation, int type, boolean activation);

    // Relative hue distance of a color to a reference color
    final class HueReference {
        public final double baseHue;
        public final float[] hsv;

        /* Constructor */
        public HueReference(int i) {
            int a = Color.alpha(i);
            int r = Color.red(i);
            int g = Color.green(i);
            int b = Color.blue(i);
            hsv = new float[3];
            Color.colorToHSV(i, hsv);
            baseHue = (double) hsv[0];
        }

        /* Methods */
        public final double hueDifference(int i) {
            final float[] hsv = this.hsv;
            Color.colorToHSV(i, hsv);

            if (baseHue != 0) {
                return Math.abs(baseHue - hsv[0]) / baseHue;
            }
            // With a reference hue of 0, only another hue of 0 gives 0; any other hue gives
            // Double.MAX_VALUE.
            return hsv[0] != 0 ? Double.MAX_VALUE : 0;
        }
    }
}
