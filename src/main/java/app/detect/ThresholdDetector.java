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
 * Binarizing detector. The reticle test rewrites pixels in place, sight and figure use one fixed
 * HSL window, and several hooks do nothing.
 */
public final class ThresholdDetector implements ReticleDetector {
    public boolean debug = false;

    @Override
    public float getMaxScore() {
        return 0.85f;
    }

    @Override
    public float getMatchScore() {
        return 0.0f;
    }

    /**
     * Turns the centered reticle box into a mask (transparent pixels become 0, others white or
     * black) and returns the box when over 5% is light, e.g. more than 20 of a 20x20 box. Float
     * division makes an empty box NaN, so null is returned instead of throwing.
     */
    @Override
    public Rect detect(int[] data, int width, int height, Size reticleSize, int[][] indexes, boolean loose) {
        Rect rect = new Rect(
                DebugUtils.centeredLeft(reticleSize, 2, (width / 2)),
                ViewUtils.subtractHeightFraction(reticleSize, 2, (height / 2)),
                DebugUtils.centeredLeft(reticleSize, 2, (width / 2)) + reticleSize.getWidth(),
                ViewUtils.subtractHeightFraction(reticleSize, 2, (height / 2)) + reticleSize.getHeight()
        );

        float light = 0.0f;

        // Loops stop at the frame edge, but the ratio still divides by the full box area.
        for (int y = rect.top; y < rect.bottom && y < height; y++) {
            for (int x = rect.left; x < rect.right && x < width; x++) {
                int idx = y * width + x;

                int pixel = data[idx];
                if (Color.alpha(pixel) == 0) {
                    data[idx] = 0;
                    continue;
                }

                // Color.luminance needs API 24 (N); older devices use the approximation.
                float b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Color.luminance(pixel)
                        :
                        (float) ColorUtil.luminance(pixel);
                if (b > 0.5f) {
                    light++;
                    data[idx] = Color.WHITE;
                } else {
                    data[idx] = 0xFF000000;
                }
            }
        }
        float ratio = light / (rect.width() * rect.height());
        if (ratio > 0.05f) {
            return rect;
        }
        return null;
    }

    /**
     * Bounding box of pixels with hue 50–60, saturation at least 0.9 and lightness 0.77–0.87. For
     * a 100x100 frame, loose accepts 51–499 matches and strict accepts 101–4999.
     */
    @Override
    public Rect detectSight(int[] data, int width, int height, float matchScale, boolean loose) {
        // Starts inverted so matches shrink it; with no match the ratio is 0 and null is returned.
        Rect rect = new Rect(width, height, -1, -1);
        float[] hsl = new float[3];
        float sightPixels = 0.0f;
        for (int y = 0; y < height; y++) {
            StringBuilder rowSb = new StringBuilder();
            for (int x = 0; x < width; x++) {
                ColorUtil.toHsl(data[y * width + x], hsl);
                if (debug) {
                    if (rowSb.length() > 0) rowSb.append("|");
                    rowSb.append(DebugUtils.formatHsv(x, hsl));
                }
                if (hsl[0] >= 50.0f && hsl[0] < 60.0f && hsl[1] >= 0.9f && hsl[2] >= 0.77f && hsl[2] < 0.87f) {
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
                // Only row 0 passes false; later rows and the ratio line pass true.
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
        return 0.0f;
    }

    @Override
    public float getMinLuma() {
        return 0.0f;
    }

    @Override
    public int getMode() {
        return 2;
    }

    /**
     * Never reports occlusion here.
     */
    @Override
    public boolean isOccluded(int[] data, int width, int height, Rect rect) {
        return false;
    }

    @Override
    public void adjust(int[] data, int width, int height, Rect rect, float threshold) {
    }

    @Override
    public Rect detectReload(int[] data, int width, int height, float matchScale, boolean loose) {
        return null;
    }

    /**
     * Same window as detectSight, with a 25% loose upper limit; dist only names the debug log.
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
                if (hsl[0] >= 50.0f && hsl[0] < 60.0f && hsl[1] >= 0.9f && hsl[2] >= 0.77f && hsl[2] < 0.87f) {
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

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
