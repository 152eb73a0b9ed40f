/*
 * Detects screen features in row-major ARGB arrays at index width * y + x, with optional per-pixel
 * HSV logging switched by setDebug. detect returns a reticle-sized box from helper offsets around
 * the frame centre without reading pixels. detectSight builds the bounding box of saturated red
 * pixels, and detectFigure builds that of bright pixels with hue from 50 to 60. Each accepts its
 * box by its share of the whole frame, under thresholds picked by the boolean and type arguments.
 * isOccluded turns a region of the caller's array into a white, black and transparent mask and
 * reports true when enough pure red pixels appear there.
 */
package app.detect;

import app.color.ColorUtil;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

import app.ui2.ViewUtils;
import androidx.activity.result.DebugUtils;
import com.ixvivel.game.util.AppHelper;

public final class ScreenDetector implements ReticleDetector {

    @Override
    public Rect detect(int[] pixels, int width, int height, Size reticleArea, int[][] weights, boolean fuzzy) {
        int halfWidth = width / 2;
        int left = DebugUtils.centeredLeft(reticleArea, 2, halfWidth);
        int halfHeight = height / 2;
        int top = ViewUtils.subtractHeightFraction(reticleArea, 2, halfHeight);
        return new Rect(
                left,
                top,
                left + reticleArea.getWidth(),
                top + reticleArea.getHeight()
        );
    }

    @Override
    public Rect detectSight(int[] pixels, int width, int height, float saturationThreshold, boolean useMinLuma) {
        // Inverted start box (left = width, top = height, right = bottom = -1) so the first match
        // sets every edge; right and bottom end inclusive.
        Rect region = new Rect(width, height, -1, -1);
        Rect result = null;

        float[] hsv = new float[3];
        float matchingPixels = 0;
        for (int y = 0; y < height; y++) {
            // A row's log line is filled only while debug is on; entries come from
            // DebugUtils.formatHsv and are joined by "|".
            StringBuilder log = new StringBuilder();

            for (int x = 0; x < width; x++) {
                // checking pure red color
                ColorUtil.toHsv(pixels[width * y + x], hsv);

                if (debug) {
                    if (log.length() > 0) {
                        log.append("|");
                    }
                    log.append(DebugUtils.formatHsv(x, hsv));
                }

                // Red wraps around hue 0, so hue at least 355 or below 5 counts, with saturation
                // at least saturationThreshold; value is not checked, so dark saturated red
                // matches too.
                if ((hsv[0] >= 355 || hsv[0] < 5) && hsv[1] >= saturationThreshold) {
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

            if (debug) {
                // The third argument is false only for row 0 and true for every later row and for
                // the closing ratio line.
                AppHelper.writeLog("sight", log.toString(), y > 0);
            }
        }

        float totalPixels = width * height;
        float occupiedArea = matchingPixels / totalPixels;

        if (debug) {
            AppHelper.writeLog("sight", "sight ratio: " + occupiedArea, true);
        } else {
            ViewUtils.logWithFloat("sight ratio: ", occupiedArea);
        }

        // useMinLuma lowers the lower bound from 30% to 15%; both need a ratio under 1, so a frame
        // that is entirely red returns null. In a 200 by 100 frame, 4,000 matches give 0.2, which
        // passes only with useMinLuma.
        if (useMinLuma) {
            if (occupiedArea > 0.15f && occupiedArea < 1) {
                result = region;
            }
        } else {
            if (occupiedArea > 0.3f && occupiedArea < 1) {
                result = region;
            }
        }
        return result;
    }

    @Override
    public boolean isOccluded(int[] argbPixels, int width, int height, Rect region) {
        float numPixels = 0f;
        float[] hsv = new float[3];

        // Loops stop at the frame edge as well as at the region's exclusive right and bottom, so a
        // region reaching past the frame is cut off.
        for (int y = region.top; y < region.bottom && y < height; y++) {
            for (int x = region.left; x < region.right && x < width; x++) {
                int idx = width * y + x;
                int pixel = argbPixels[idx];
                ColorUtil.toHsv(pixel, hsv);
                if (Color.alpha(pixel) == 0) {
                    // Alpha is tested first, so a transparent pixel stays transparent. Hue exactly
                    // 0, 120 or 300 with value above 0.45 turns white, as does hue in [25, 35)
                    // with saturation above 0.7 and value above 0.2. Everything else turns black.
                    argbPixels[idx] = Color.TRANSPARENT;
                } else if ((hsv[0] == 120 || hsv[0] == 300 || hsv[0] == 0) && hsv[2] > 0.45f) {
                    // bright pixels of hue 0, 120 or 300 become white
                    argbPixels[idx] = Color.WHITE;
                } else if (hsv[0] >= 25 && hsv[0] < 35 && hsv[1] > 0.7f && hsv[2] > 0.2f) {
                    // saturated orange becomes white
                    argbPixels[idx] = Color.WHITE;
                } else {
                    argbPixels[idx] = Color.BLACK;
                }
                // count pure red color
                if (Color.red(pixel) > 50 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
                    // Pure red means red above 50 with green and blue exactly 0, tested on the
                    // original pixel read before its mask write.
                    numPixels++;
                }
            }
        }

        // The ratio uses the full region area even when the loops were clipped at the frame edge.
        float area = region.width() * region.height();
        float missingBulletsRatio = numPixels / area;
        ViewUtils.logWithFloat("no bullet ratio: ", missingBulletsRatio);

        // True when pure red covers more than 5% but less than all of the area: a 50 by 10 region
        // with 30 such pixels gives 0.06 and true.
        if (missingBulletsRatio > 0.05f && missingBulletsRatio < 1) {
            return true;
        }
        return false;
    }

    @Override
    public Rect detectReload(int[] pixels, int width, int height, float threshold, boolean outlined) { return null; }

    @Override
    public Rect detectFigure(int[] pixels, int width, int height, float saturationThreshold, int figureType, boolean fuzzy) {
        Rect region = new Rect(width, height, -1, -1);
        Rect result = null;

        float[] hsv = new float[3];
        float matchingPixels = 0;
        for (int y = 0; y < height; y++) {
            StringBuilder log = new StringBuilder();

            for (int x = 0; x < width; x++) {
                ColorUtil.toHsv(pixels[width * y + x], hsv);

                if (debug) {
                    if (log.length() > 0) {
                        log.append("|");
                    }
                    log.append(DebugUtils.formatHsv(x, hsv));
                }

                // Figure pixels need hue in [50, 60), saturation at least saturationThreshold and
                // value above 0.5.
                if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= saturationThreshold && hsv[2] > 0.5f) {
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

            if (debug) {
                // Debug rows are written under a label built from "figure" and figureType.
                AppHelper.writeLog(DebugUtils.buildLabel("figure", figureType), log.toString(), y > 0);
            }
        }

        float totalPixels = width * height;
        float occupiedArea = matchingPixels / totalPixels;

        if (debug) {
            AppHelper.writeLog(DebugUtils.buildLabel("figure", figureType), "figure ratio: " + occupiedArea, true);
        } else {
            ViewUtils.logWithFloat("figure ratio: ", occupiedArea);
        }

        // fuzzy uses a 5% lower bound; otherwise figureType 1 needs more than 10% and any other
        // type more than 5%. Every case needs under 75%, and with no match the ratio 0 yields
        // null.
        if (fuzzy) {
            if (occupiedArea > 0.05f && occupiedArea < 0.75f) {
                result = region;
            }
        } else {
            if (figureType == 1) {
                if (occupiedArea > 0.1f && occupiedArea < 0.75f) {
                    result = region;
                }
            } else {
                if (occupiedArea > 0.05f && occupiedArea < 0.75f) {
                    result = region;
                }
            }
        }
        return result;
    }

    @Override
    public void setDebug(boolean debug) { this.debug = debug; }

    /**
     * Read by detectSight and detectFigure; when true they format every pixel's HSV and write both
     * rows and the ratio through AppHelper.writeLog instead of ViewUtils.logWithFloat.
     */
    public boolean debug = false;

    @Override
    public float getMatchScore() { return 0.4f; }

    @Override
    public float getMaxScore() { return 0.85f; }

    @Override
    public int getMode() { return 1; }

    @Override
    public float getOffset() { return 0; }

    @Override
    public float getMinLuma() { return 0; }

    @Override
    public void adjust(int[] pixels, int width, int height, Rect deltaRect, float threshold) { }

}
