/*
 * Finds screen features in ARGB pixel arrays stored row by row, where pixel (x, y) sits at index
 * width * y + x. detect places a reticle-sized box using helper offsets from the frame centre. It
 * accepts the box only when the middle third of its top edge is near white. detectSight and
 * detectFigure build the bounding box of one narrow amber hue band and accept it by the share of
 * the frame it covers. isOccluded rewrites a region of the caller's array into a black, white and
 * transparent mask, counting dark pixels and the exact colors the constructor puts in
 * targetColors.
 */
package app.detect;

import app.color.ColorUtil;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import java.util.ArrayList;

import app.ui2.ViewUtils;
import androidx.activity.result.DebugUtils;

public final class RedTargetDetector implements ReticleDetector {

    /**
     * Exact ARGB values that isOccluded counts; entries are boxed Integers, so contains compares
     * them by value against the boxed pixel.
     */
    public final ArrayList targetColors = new ArrayList();

    @Override
    public Rect detect(int[] pixels, int width, int height, Size reticleArea, int[][] irregularFrame, boolean invertLuma) {
        int halfWidth = width / 2;
        int left = DebugUtils.centeredLeft(reticleArea, 2, halfWidth);
        int halfHeight = height / 2;
        int top = ViewUtils.subtractHeightFraction(reticleArea, 2, halfHeight);
        Rect deltaRect = new Rect(
                left,
                top,
                left + reticleArea.getWidth(),
                top + reticleArea.getHeight()
        );

        // check the reticle top whether it is white
        for (int x = deltaRect.left + deltaRect.width() / 3; x < deltaRect.left + deltaRect.width()*2/3; x++) {
            // Scans x from left + width/3 up to, but not including, left + 2*width/3; for a box at
            // left 100 with width 30 that is x = 110 to 119.
            int idx = width * deltaRect.top + x;
            int pixel = pixels[idx];

            // A pixel passes only when red, green and blue are all above 200; the first pixel that
            // fails rejects the whole box.
            if (Color.red(pixel) <= 200 || Color.green(pixel) <= 200 || Color.blue(pixel) <= 200) {
                return null;
            }
        }
        return deltaRect;
    }

    @Override
    public Rect detectReload(int[] pixels, int width, int height, float threshold, boolean outlined) {
        return null;
    }

    @Override
    public Rect detectSight(int[] pixels, int width, int height, float lightnessThreshold, boolean useMinLuma) {
        // The box starts inverted (left = width, top = height, right = bottom = -1) so the first
        // matching pixel sets all four edges; right and bottom end as the last matching column and
        // row, not one past them.
        Rect region = new Rect(width, height, -1, -1);
        Rect result = null;

        float[] hsv = new float[3];
        float matchingPixels = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // checking pure amber color or light gold
                ColorUtil.toHsv(pixels[width * y + x], hsv);
                // Hue must lie in [40, 50), saturation at least 0.95, and value within 0.01 of
                // lightnessThreshold; for 0.8 that is [0.79, 0.81).
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.95f &&
                        hsv[2] >= lightnessThreshold - 0.01f && hsv[2] < lightnessThreshold + 0.01f) {
                    matchingPixels++;

                    if (x < region.left) {
                        region.left = x;
                    }
                    if (x > region.right) {
                        region.right = x;
                    }
                    if (y < region.top) {
                        region.top = y;
                    }
                    if (y > region.bottom) {
                        region.bottom = y;
                    }
                }
            }
        }

        float totalPixels = width*height;
        float occupiedArea = matchingPixels / totalPixels;
        ViewUtils.logWithFloat("sight ratio: ", occupiedArea);
        // Matches are divided by the whole frame, and the share must be strictly between 1.5% and
        // 15%: in a 100 by 100 frame, 500 matches give 0.05 and return the box, while 1,500 give
        // 0.15 and return null. With no match the ratio is 0, so the inverted box is never
        // returned.
        if (occupiedArea > 0.015f && occupiedArea < 0.15f) {
            result = region;
        }
        return result;
    }

    @Override
    public boolean isOccluded(int[] argbPixels, int width, int height, Rect region) {
        double total = 0;
        double numPixels = 0;
        // Here right and bottom are exclusive, and every pixel of the region in the caller's array
        // is overwritten with its mask value.
        for (int y = region.top; y < region.bottom; y++) {
            for (int x = region.left; x < region.right; x++) {
                int idx = width * y + x;
                int pixel = argbPixels[idx];
                if (Color.alpha(pixel) == 0) {
                    argbPixels[idx] = Color.TRANSPARENT;
                } else {
                    // Color.luminance exists from API 24 (N); older versions fall back to
                    // ColorUtil.luminance.
                    float lightness = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Color.luminance(pixel) : (float) ColorUtil.luminance(pixel);
                    if (lightness > 0.25f) {
                        argbPixels[idx] = Color.WHITE;
                    } else {
                        // Pixels with lightness 0.25 or less turn black and count toward
                        // numPixels; transparent pixels count toward neither.
                        argbPixels[idx] = Color.BLACK;
                        numPixels++;
                    }
                }
                // count the known target colors
                if (targetColors.contains(pixel)) {
                    // pixel still holds the color read before the mask write, so target matches
                    // test the original value.
                    total++;
                }
            }
        }

        // Returns true only when at least one target color was found and dark pixels fill under 5%
        // of the region; a 40 by 20 region with 30 dark pixels gives 0.0375 and true.
        if (total > 0) {
            float area = region.width() * region.height();
            double missingBulletsRatio = numPixels / area;
            if (missingBulletsRatio < 0.05f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Rect detectFigure(int[] pixels, int width, int height, float lightness, int scale, boolean useUpperBody) {
        // Same scan as detectSight with lightness as the value centre, but coverage may reach up
        // to 75% instead of 15%.
        Rect region = new Rect(width, height, -1, -1);
        Rect result = null;

        float[] hsv = new float[3];
        float matchingPixels = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // checking pure amber color or light gold
                ColorUtil.toHsv(pixels[width * y + x], hsv);
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.95f &&
                        hsv[2] >= lightness - 0.01f && hsv[2] < lightness + 0.01f) {
                    matchingPixels++;

                    if (x < region.left) {
                        region.left = x;
                    }
                    if (x > region.right) {
                        region.right = x;
                    }
                    if (y < region.top) {
                        region.top = y;
                    }
                    if (y > region.bottom) {
                        region.bottom = y;
                    }
                }
            }
        }

        float totalPixels = width*height;
        float occupiedArea = matchingPixels / totalPixels;
        ViewUtils.logWithFloat("figure ratio: ", occupiedArea);
        if (occupiedArea > 0.015f && occupiedArea < 0.75f) {
            result = region;
        }
        return result;
    }

    @Override
    public void setDebug(boolean debug) {

    }

    public RedTargetDetector() {
        // Color.rgb sets alpha to 255, so only fully opaque pixels with exactly these components
        // match.
        targetColors.add(Integer.valueOf(Color.rgb(243,111,99)));
        targetColors.add(Integer.valueOf(Color.rgb(255,0,0)));
    }

    @Override
    public float getMatchScore() { return 0.5f; }

    @Override
    public float getMaxScore() { return 0.965f; }

    @Override
    public int getMode() { return 1; }

    @Override
    public float getOffset() { return 0; }

    @Override
    public float getMinLuma() { return 0; }

    @Override
    public void adjust(int[] pixels, int width, int height, Rect deltaRect, float threshold) { }

}
