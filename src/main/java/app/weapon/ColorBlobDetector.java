/*
 * Implements the detector by color. binarizeRegion thresholds a window-sized region in place by
 * luminance. findSight and findFigure scan the whole frame for pixels in one fixed HSV band. They
 * return the bounding box of the matches when their share of the frame lies in an accepted range.
 * Most other interface methods return fixed values or do nothing. The debug field turns on per-row
 * HSV dumps through Logger.
 */
package app.weapon;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import app.color.ColorUtil;
import app.ui2.ViewUtils;

public final class ColorBlobDetector implements BlobDetector {
    public boolean debug = false;

    @Override
    public Rect binarizeRegion(final int[] rgba, final int windowWidth, final int windowHeight, final Size windowSize,
                               final int[][] region, final boolean invert) {
        // The region takes windowSize's size at a position computed from the frame's
        // half-dimensions. The same calls are repeated for right and bottom, so the Rect spans
        // exactly windowSize.
        final int x = androidx.activity.result.DebugUtils.centeredLeft(windowSize, 2, windowWidth / 2);
        final int y = ViewUtils.subtractHeightFraction(windowSize, 2, windowHeight / 2);
        final Rect roi = new Rect(x, y, androidx.activity.result.DebugUtils.centeredLeft(windowSize, 2, windowWidth / 2) + windowSize.getWidth(),
                ViewUtils.subtractHeightFraction(windowSize, 2, windowHeight / 2) + windowSize.getHeight());

        float brightnessCount = 0;

        // bright pixels turn white, the others black; transparent ones are cleared
        for (int i = roi.top; i < roi.bottom && i < windowHeight; i++) {
            for (int j = roi.left; j < roi.right && j < windowWidth; j++) {
                final int index = i * windowWidth + j;
                final int color = rgba[index];
                // Fully transparent pixels become 0 and count as neither bright nor dark.
                if (Color.alpha(color) == 0) {
                    rgba[index] = 0;
                    continue;
                }

                // Color.luminance exists only from API 24 (N), so older devices fall back to
                // ColorUtil.luminance.
                final float luminance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(color)
                        : (float) ColorUtil.luminance(color);
                if (luminance > 0.5f) {
                    rgba[index] = 0xffffffff;
                    brightnessCount++;
                } else {
                    rgba[index] = 0xff000000;
                }
            }
        }

        final float brightnessRatio = brightnessCount / (roi.width() * roi.height());
        // For example, a 20 by 10 region with 12 bright pixels gives 0.06, above 0.05, so the
        // region is returned.
        return brightnessRatio > 0.05f ? roi : null;
    }

    /**
     * A pixel matches when its hue is in [50, 60) degrees, its saturation is at least 0.9 and its
     * value is in [0.77, 0.87).
     */
    private static final float FIGURE_MIN_SATURATION = 0.9f;
    private static final float FIGURE_MIN_VALUE = 0.77f;
    private static final float FIGURE_MAX_VALUE = 0.87f;

    /**
     * Accepted match-ratio range when strict mode is off, exclusive at both ends.
     */
    private static final float SIGHT_RATIO_MIN = 0.01f;
    private static final float SIGHT_RATIO_MAX = 0.5f;

    /**
     * Bounds start inverted (left = width, right = -1) so the first match sets every side. With no
     * matches the ratio is 0, which fails both range checks, so the inverted Rect is never
     * returned. The figure and level arguments only pick the log label. The returned right and
     * bottom are the last matching column and row themselves.
     */
    private Rect findColorBlob(final int[] rgba, final int width, final int height, final boolean figure,
                               final int level, final float strictRatioMax, final boolean strictMode) {
        final Rect bounds = new Rect(width, height, -1, -1);
        float matchCount = .0f;

        final float[] hsvBuffer = new float[3];

        for (int i = 0; i < height; i++) {
            int rowStart = i * width;
            // Filled only in debug mode, giving one log line per frame row.
            final StringBuilder row = new StringBuilder();

            for (int j = 0; j < width; j++) {
                ColorUtil.toHsv(rgba[rowStart + j], hsvBuffer);

                if (debug) {
                    if (row.length() > 0) {
                        row.append("|");
                    }
                    row.append(androidx.activity.result.DebugUtils.formatHsv(j, hsvBuffer));
                }

                if (hsvBuffer[0] >= 50.0f && hsvBuffer[0] < 60.0f && hsvBuffer[1] >= FIGURE_MIN_SATURATION) {
                    if (hsvBuffer[2] >= FIGURE_MIN_VALUE && hsvBuffer[2] < FIGURE_MAX_VALUE) {
                        matchCount++;
                        if (j < bounds.left) {
                            bounds.left = j;
                        }
                        if (j > bounds.right) {
                            bounds.right = j;
                        }
                        if (i < bounds.top) {
                            bounds.top = i;
                        }
                        if (i > bounds.bottom) {
                            bounds.bottom = i;
                        }
                    }
                }
            }

            if (debug) {
                Logger.writeLog(figure ? androidx.activity.result.DebugUtils.buildLabel("figure", level) : "sight",
                        row.toString(), i > 0);
            }
        }

        // The ratio is taken over the whole frame, not over the bounding box.
        float matchRatio = matchCount / (width * height);
        final String label = figure ? "figure ratio: " : "sight ratio: ";
        if (debug) {
            Logger.writeLog(figure ? androidx.activity.result.DebugUtils.buildLabel("figure", level) : "sight",
                    label + matchRatio, true);
        } else {
            app.ui2.ViewUtils.logWithFloat(label, matchRatio);
        }

        // For example, in a 100 by 100 frame, 30 matches give 0.003, which is rejected. 300
        // matches give 0.03, which is accepted by sight strict (max 0.05), figure strict (max
        // 0.25) and non-strict (0.01 to 0.5).
        if (strictMode) {
            return matchRatio > 0.005f && matchRatio < strictRatioMax ? bounds : null;
        } else {
            return matchRatio > SIGHT_RATIO_MIN && matchRatio < SIGHT_RATIO_MAX ? bounds : null;
        }
    }

    @Override
    public Rect findSight(final int[] rgba, final int windowWidth, final int windowHeight, final float minBrightness, final boolean strictMode) {
        // minBrightness is ignored; sight uses a strict upper ratio of 0.05.
        return findColorBlob(rgba, windowWidth, windowHeight, false, 0, 0.05f, strictMode);
    }

    @Override
    public Rect findFigure(final int[] rgba, final int windowWidth, final int windowHeight, final float minBrightness,
                           final int fitMode, final boolean allowNearMatch) {
        // fitMode only feeds the log label, and minBrightness is ignored; figure uses a strict
        // upper ratio of 0.25.
        return findColorBlob(rgba, windowWidth, windowHeight, true, fitMode, 0.25f, allowNearMatch);
    }

    @Override
    public Rect findBlob(final int[] rgba, final int width, final int height, final float threshold, final boolean fitMode) {
        // Always null; only the sight and figure searches do work here.
        return null;
    }

    @Override
    public boolean isFilled(final int[] rgba, final int width, final int height, final Rect blob) {
        return false;
    }

    @Override
    public float getNoiseLevel() {
        return 0.0f;
    }

    @Override
    public float getOffset() {
        return 0.0f;
    }

    @Override
    public float getMatchScore() {
        // Fixed score, independent of any detection result.
        return 0.85f;
    }

    @Override
    public float getMargin() {
        return 0.0f;
    }

    @Override
    public void refine(final int[] rgba, final int width, final int height, final Rect position, final float noiseLevel) {
    }

    @Override
    public int getStep() {
        // Constant step of 2 reported to callers.
        return 2;
    }

    @Override
    public void setDebug(final boolean enabled) {
        debug = enabled;
    }
}
