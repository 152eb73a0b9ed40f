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
 * Reload, sight and figure count yellow pixels, with hue between 45 and 60 degrees, inside the
 * circle inscribed in the frame.
 */
final public class ReticleDetectorHigh implements ReticleDetector {

    public boolean debug = false;

    public float getMinLuma() {
        return 0.0F;
    }

    public float getMatchScore() {
        return 0.6F;
    }

    public float getMaxScore() {
        return 0.85F;
    }

    public int getMode() {
        return 1;
    }

    public float getOffset() {
        return 0.0F;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Rewrites px in place inside rect, and returns rect when more than 5% of its area is bright.
     */
    public Rect detect(int[] px, int width, int height, Size size, final int[][] mask, boolean activation) {
        int cx = DebugUtils.centeredLeft(size, 2, width / 2);
        int cy = ViewUtils.subtractHeightFraction(size, 2, height / 2);

        Rect rect = new Rect(cx, cy,
                size.getWidth() + DebugUtils.centeredLeft(size, 2, width / 2),
                size.getHeight() + ViewUtils.subtractHeightFraction(size, 2, height / 2));
        int count = 0;

        // Binarize the area by luminance: transparent stays transparent, bright turns white, the rest black
        for (int y = rect.top; y < rect.bottom; y++) {
            // Rows and columns past the image edge are skipped, but the ratio still divides by the
            // full rect area, so clipped parts count as not bright.
            if (y >= height) continue;
            for (int x = rect.left; x < rect.right; x++) {
                if (x >= width) continue;
                final int offset = y * width + x;
                int t = px[offset];
                if (Color.alpha(t) == 0) {
                    px[offset] = Color.TRANSPARENT;
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Color.luminance(t) : (float) ColorUtil.luminance(t)) > 0.80F) {
                    px[offset] = Color.WHITE;
                    count++;
                } else {
                    px[offset] = Color.BLACK;
                }
            }
        }

        // Example: 60 bright pixels in a 40x30 rect give 0.05, which is not above the threshold.
        // An empty rect gives 0/0, NaN, and so null.
        float hr = count / (float)(rect.width() * rect.height());

        // Print log
        ViewUtils.logWithFloat("detect ratio: ", hr);

        if ( hr > 0.05F ) {
            return rect;
        }

        return null;
    }

    /**
     * rect starts inverted, with left=width and right=-1, so matches only pull it inward. With no
     * match r is 0 and null is returned.
     */
    public Rect detectReload(int[] px, int width, int height, float saturation, boolean activation) {
        Rect rect = new Rect(width, height, -1, -1);
        int count = 0;
        int originalCount = 0;

        float[] hsv = new float[3];
        int cx = width / 2;
        int cy = height / 2;

        for (int y = 0; y < height; y++) {
            StringBuilder line = new StringBuilder();
            for (int x = 0; x < width; x++) {
                // only pixels inside the inscribed circle are counted
                if (Math.hypot(x - cx, y - cy) > width / 2f)
                    continue;
                originalCount++;
                int t = px[x + y * width];
                ColorUtil.toHsv(t, hsv);

                if (debug) {
                    if(line.length() > 0 ) {
                        line.append("|");
                    }
                    line.append(DebugUtils.formatHsv(x, hsv));
                }

                // Both bounds are exclusive, and saturation must be strictly above the argument.
                if (hsv[0] > 45 && hsv[0] < 60 ) {
                    if (hsv[1] > saturation) {
                        count++;
                        if (x < rect.left)
                            rect.left = x;
                        if (x > rect.right)
                            rect.right = x;
                        if (y < rect.top)
                            rect.top = y;
                        if (y > rect.bottom)
                            rect.bottom = y;
                    }
                }
            }
            if (debug) {
                // Passes false only for the first row of each call.
                AppHelper.writeLog("reload", line.toString(), y > 0);
            }
        }

        // originalCount is 0 only when the circle holds no pixels; r is then NaN and every check
        // fails.
        float r = count / (float) originalCount;

        if (debug) {
            AppHelper.writeLog("reload", "reload ratio: " + r, true);
        } else {
            ViewUtils.logWithFloat("reload ratio: ", r);
        }

        // Activation lowers the minimum ratio to 0.35% and raises the maximum to 1; otherwise the
        // ratio must lie between 3% and 30%.
        if(activation) {
            if (r > 0.0035F && r < 1f ) {
                return rect;
            }
        } else if (r > 0.03F && r < 0.3F) {
            return rect;
        }

        return null;
    }

    /**
     * Same scan as detectReload; only the activation minimum differs, at 2.5%.
     */
    public Rect detectSight(int[] px, int width, int height, float saturation, boolean activation) {
        Rect rect = new Rect(width, height, -1, -1);
        int count = 0;
        int originalCount = 0;

        float[] hsv = new float[3];
        int cx = width / 2;
        int cy = height / 2;

        for (int y = 0; y < height; y++) {
            StringBuilder line = new StringBuilder();
            for (int x = 0; x < width; x++) {
                if (Math.hypot(x - cx, y - cy) > width / 2f)
                    continue;
                originalCount++;
                int t = px[x + y * width];
                ColorUtil.toHsv(t, hsv);

                if (debug) {
                    if(line.length() > 0 ) {
                        line.append("|");
                    }
                    line.append(DebugUtils.formatHsv(x, hsv));
                }

                if (hsv[0] > 45 && hsv[0] < 60 ) {
                    if (hsv[1] > saturation) {
                        count++;
                        if (x < rect.left)
                            rect.left = x;
                        if (x > rect.right)
                            rect.right = x;
                        if (y < rect.top)
                            rect.top = y;
                        if (y > rect.bottom)
                            rect.bottom = y;
                    }
                }
            }
            if (debug) {
                AppHelper.writeLog("sight", line.toString(), y > 0);
            }
        }

        float r = count / (float) originalCount;

        if (debug) {
            AppHelper.writeLog("sight", "sight ratio: " + r, true);
        } else {
            ViewUtils.logWithFloat("sight ratio: ", r);
        }

        if(activation) {
            if (r > 0.025F && r < 1f ) {
                return rect;
            }
        } else if (r > 0.03F && r < 0.3F) {
            return rect;
        }

        return null;
    }

    /**
     * type only changes the log tag; both type branches use the same 3% to 30% range.
     */
    public Rect detectFigure(int[] px, int width, int height, float saturation, int type, boolean activation) {
        Rect rect = new Rect(width, height, -1, -1);
        int count = 0;
        int originalCount = 0;

        float[] hsv = new float[3];
        int cx = width / 2;
        int cy = height / 2;

        for (int y = 0; y < height; y++) {
            StringBuilder line = new StringBuilder();
            for (int x = 0; x < width; x++) {
                if (Math.hypot(x - cx, y - cy) > width / 2f)
                    continue;
                originalCount++;
                int t = px[x + y * width];
                ColorUtil.toHsv(t, hsv);

                if (debug) {
                    if(line.length() > 0 ) {
                        line.append("|");
                    }
                    line.append(DebugUtils.formatHsv(x, hsv));
                }

                if (hsv[0] > 45 && hsv[0] < 60 ) {
                    if (hsv[1] > saturation) {
                        count++;
                        if (x < rect.left)
                            rect.left = x;
                        if (x > rect.right)
                            rect.right = x;
                        if (y < rect.top)
                            rect.top = y;
                        if (y > rect.bottom)
                            rect.bottom = y;
                    }
                }
            }
            if (debug) {
                AppHelper.writeLog(DebugUtils.buildLabel("figure", type), line.toString(), y > 0);
            }
        }

        float r = count / (float) originalCount;

        if (debug) {
            AppHelper.writeLog(DebugUtils.buildLabel("figure", type), "figure ratio: " + r, true);
        } else {
            ViewUtils.logWithFloat("figure ratio: ", r);
        }

        if(activation) {
            if (r > 0.015F && r < 0.1F ) {
                return rect;
            }
        } else {
            if(type == 1) {
                if (r > 0.03F && r < 0.3F) {
                    return rect;
                }
            } else {
                if (r > 0.03F && r < 0.3F) {
                    return rect;
                }
            }
        }

        return null;
    }

    /**
     * Never reports occlusion, and adjust does nothing.
     */
    public boolean isOccluded(int[] imgPixels, int imgWidth, int imgHeight, Rect detectionArea) {
        return false;
    }
    public void adjust(int[] imgPixels, int imgWidth, int imgHeight, Rect detectionArea, float occlusionRatio) { }

}
