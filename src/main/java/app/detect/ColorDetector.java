package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import androidx.activity.result.DebugUtils;
import app.color.ColorUtil;
import app.ui2.ViewUtils;
import com.ixvivel.game.util.AppHelper;

/**
 * Luminance- and HSL-based detector. Unlike ThresholdDetector, its reticle test only reads pixels,
 * and it implements occlusion and adjust.
 */
public final class ColorDetector implements ReticleDetector {
    public boolean debug = false;

    @Override
    public float getMaxScore() {
        return 0.965f;
    }

    @Override
    public float getMatchScore() {
        return 0.95f;
    }

    /**
     * Returns the centered reticle box when more than 2% of its pixels have luminance above 0.8,
     * e.g. more than 8 of a 20x20 box. data is not modified, and an empty box gives NaN and null.
     */
    @Override
    public Rect detect(int[] data, int width, int height, Size reticleSize, int[][] indexes, boolean loose) {
        Rect rect = new Rect(
                DebugUtils.centeredLeft(reticleSize, 2, (width / 2)),
                ViewUtils.subtractHeightFraction(reticleSize, 2, (height / 2)),
                DebugUtils.centeredLeft(reticleSize, 2, (width / 2)) + reticleSize.getWidth(),
                ViewUtils.subtractHeightFraction(reticleSize, 2, (height / 2)) + reticleSize.getHeight()
        );
        float lumas = 0.0f;
        for (int y = rect.top; y < rect.bottom && y < height; y++) {
            for (int x = rect.left; x < rect.right && x < width; x++) {
                int pixel = data[y * width + x];
                float b = getLuminance(pixel);
                if (b > 0.8f) {
                    lumas++;
                }
            }
        }
        float ratio = lumas / (rect.width() * rect.height());
        if (ratio > 0.02f) {
            return rect;
        }
        return null;
    }

    /**
     * Bounding box of pixels with hue 40–50, saturation 0.4–0.7 and lightness at least 0.5. The
     * accepted share of the frame is 0.5–5% when loose and 1–50% when strict.
     */
    @Override
    public Rect detectSight(int[] data, int width, int height, float matchScale, boolean loose) {
        // Inverted start box; it stays inverted when nothing matches, but then the ratio is 0 and
        // null is returned.
        Rect rect = new Rect(width, height, -1, -1);
        float sightPixels = 0.0f;

        float[] hsl = new float[3];

        for (int y = 0; y < height; y++) {
            StringBuilder rowSb = new StringBuilder();
            for (int x = 0; x < width; x++) {
                ColorUtil.toHsl(data[y * width + x], hsl);
                if (debug) {
                    if (rowSb.length() > 0) rowSb.append("|");
                    rowSb.append(DebugUtils.formatHsv(x, hsl));
                }
                if (hsl[0] >= 40.0f && hsl[0] < 50.0f && hsl[1] >= 0.4f && hsl[1] < 0.7f && hsl[2] >= 0.5f) {
                    sightPixels++;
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
            if (debug) {
                AppHelper.writeLog("sight", rowSb.toString(), y > 0);
            }
        }

        float sightRatio = sightPixels / (width * height);

        if (debug) {
            AppHelper.writeLog("sight", "sight ratio: " + sightRatio, true);
        } else {
            ViewUtils.logWithFloat("sight ratio: ", sightRatio);
        }

        if (loose) {
            if (sightRatio > 0.005f && sightRatio < 0.05f) {
                return rect;
            }
        } else if (sightRatio > 0.01f && sightRatio < 0.5f) {
            return rect;
        }
        return null;
    }

    @Override
    public float getOffset() {
        return 0.9f;
    }

    @Override
    public float getMinLuma() {
        return 0.35f;
    }

    @Override
    public int getMode() {
        return 1;
    }

    /**
     * Binarizes the box at luminance 0.25 in place. It reports occlusion when pixels with hue
     * 15–16 and saturation above 0.95 make up over 5% and under 100% of the box. For a 20x10 box,
     * that is 11 to 199 pixels.
     */
    @Override
    public boolean isOccluded(int[] data, int width, int height, Rect rect) {
        float[] hsl = new float[3];
        float bulletPixels = 0.0f;

        for (int y = rect.top; y < rect.bottom && y < height; y++) {
            for (int x = rect.left; x < rect.right && x < width; x++) {

                int idx = y * width + x;
                int pixel = data[idx];

                if (Color.alpha(pixel) == 0) {
                    data[idx] = 0;
                } else  {

                    float b = getLuminance(pixel);

                    if (b > 0.25f) {
                        data[idx] = Color.WHITE;
                    } else {
                        data[idx] = 0xFF000000;//Color.BLACK;
                    }
                }

                // Uses the value read before the overwrite, so the hue test sees the original
                // colour, not the mask.
                ColorUtil.toHsl(pixel, hsl);

                if (hsl[0] > 15.0f && hsl[0] < 16.0f && hsl[1] > 0.95f) {
                    bulletPixels++;
                }
            }
        }
        float bulletRatio = bulletPixels / (rect.width() * rect.height());
        ViewUtils.logWithFloat("no bullet ratio: ", bulletRatio);
        return bulletRatio > 0.05f && bulletRatio < 1.0f;
    }

    /**
     * Same in-place mask as isOccluded, but with the caller's threshold. Transparent pixels become
     * 0 whatever their luminance. Debug logs one luminance value per pixel, one line per row.
     */
    @Override
    public void adjust(int[] data, int w, int h, Rect r, float threshold) {
        for(int y = r.top; y < r.bottom && y < h; y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = r.left; x < r.right && x < w; x++) {
                int idx = y * w + x;
                int pixel = data[idx];
                float b = getLuminance(pixel);
                int alpha = Color.alpha(pixel);
                if(alpha == 0) {
                    data[idx] = 0;
                } else if(b > threshold) {
                    data[idx] = Color.WHITE;
                } else {
                    data[idx] = 0xFF000000;//Color.BLACK;
                }
                if (debug) {
                    if (sb.length() > 0) sb.append("|");
                    sb.append(DebugUtils.formatHsv(x, new float[]{b}));
                }
            }
            if (debug) {
                AppHelper.writeLog("switcher", sb.toString(), y > 0);
            }
        }
    }

    @Override
    public Rect detectReload(int[] data, int width, int height, float matchScale, boolean loose) {
        return null;
    }

    /**
     * Same colour window as detectSight, but the loose limit allows up to 25% of the frame.
     */
    @Override
    public Rect detectFigure(int[] data, int width, int height, float matchScale, int dist, boolean loose) {
        Rect rect = new Rect(width, height, -1, -1);
        float[] hsl = new float[3];
        float figurePixels = 0.0f;
        for (int y = 0; y < height; y++) {
            StringBuilder rowSb = new StringBuilder();
            for (int x = 0; x < width; x++) {
                ColorUtil.toHsl(data[y * width + x], hsl);
                if (debug) {
                    if (rowSb.length() > 0) rowSb.append("|");
                    rowSb.append(DebugUtils.formatHsv(x, hsl));
                }
                if (hsl[0] >= 40.0f && hsl[0] < 50.0f && hsl[1] >= 0.4f && hsl[1] < 0.7f && hsl[2] >= 0.5f) {
                    figurePixels++;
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
            if (debug) {
                AppHelper.writeLog(DebugUtils.buildLabel("figure", dist), rowSb.toString(), y > 0);
            }
        }

        float figureRatio = figurePixels / (width * height);

        if (debug) {
            AppHelper.writeLog(DebugUtils.buildLabel("figure", dist), "figure ratio: " + figureRatio, true);
        } else {
            ViewUtils.logWithFloat("figure ratio: ", figureRatio);
        }

        if (loose) {
            if (figureRatio > 0.005f && figureRatio < 0.25f) {
                return rect;
            }
        } else if (figureRatio > 0.01f && figureRatio < 0.5f) {
            return rect;
        }
        return null;
    }

    /**
     * Color.luminance needs API 24 (N); older releases fall back to the approximation.
     */
    public float getLuminance(int pixel) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Color.luminance(pixel)
                :
                (float) ColorUtil.luminance(pixel);
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
