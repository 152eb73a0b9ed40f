package app.detect;

import android.graphics.Rect;
import android.util.Size;
import androidx.activity.result.DebugUtils;
import app.color.ColorUtil;
import app.ui2.ViewUtils;
import com.ixvivel.game.util.AppHelper;

/**
 * Reload, sight and figure count orange pixels, with hue strictly between 15 and 22 degrees,
 * inside the inscribed circle.
 */
final public class ReticleDetectorLow implements ReticleDetector {

    public boolean debug = false;

    public float getMinLuma() { return 0.0F; }

    public float getMatchScore() { return 0.6F; }

    public float getMaxScore() { return 0.0F; }

    public int getMode() { return 1; }

    public float getOffset() { return 0.0F; }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Scans all but the last size.getHeight() rows and size.getWidth() columns, yet divides by the
     * full width*height.
     */
    public Rect detect(int[] px, int width, int height, Size size, final int[][] mask, boolean activation) {
        int count = 0;

        float[] hsv = new float[3];
        for (int y = 0; y < height-size.getHeight(); y++) {
            for (int x = 0; x < width-size.getWidth(); x++) {
                final int offset = y * width + x;
                int t = px[offset];
                ColorUtil.toHsv(t, hsv);

                // Hue in (15.5, 19.5] and saturation in (0.45, 0.85]; the bounds are half-open.
                if (hsv[0] > 15.5F && hsv[0] <= 19.5F && hsv[1] > 0.45F && hsv[1] <= 0.85F) {
                    count += 1;
                }
            }
        }

        // Example: a 320x240 frame of 76800 pixels needs more than 576 matches.
        float hr = count / (float)(width * height);

        //Print log
        ViewUtils.logWithFloat("detect: ", hr);

        if ( hr > 0.0075F) {
            // An empty Rect only signals a hit, so its coordinates carry no location.
            return new Rect();
        }

        return null;
    }

    /**
     * Without activation the ratio must be above 0.7%; with it, above 0.35%; below 1 in both
     * cases.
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
                if (Math.hypot(x - cx, y - cy) > width / 2f) continue;
                originalCount++;
                int t = px[x + y * width];
                ColorUtil.toHsv(t, hsv);

                if (debug) {
                    if(line.length() > 0 ) {
                        line.append("|");
                    }
                    line.append(DebugUtils.formatHsv(x, hsv));
                }

                // Hue and saturation sit in one condition here, unlike the nested checks of the
                // high detector.
                if (hsv[0] > 15.0F && hsv[0] < 22.0F && hsv[1] > saturation) { // orange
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
            if (debug) {
                AppHelper.writeLog("reload", line.toString(), y > 0);
            }
        }

        float r = count / (float) originalCount;

        if (debug) {
            AppHelper.writeLog("reload", "reload ratio: " + r, true);
        } else {
            ViewUtils.logWithFloat("reload ratio: ", r);
        }

        if(activation) {
            if (r > 0.0035F && r < 1f ) {
                return rect;
            }
        } else if (r > 0.007F && r < 1f) {
            return rect;
        }

        return null;
    }

    /**
     * The minimum ratio is 2.5% with activation and 5% without; the maximum is 1 in both.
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
                if (Math.hypot(x - cx, y - cy) > width / 2f) continue;
                originalCount++;
                int t = px[x + y * width];
                ColorUtil.toHsv(t, hsv);

                if (debug) {
                    if(line.length() > 0 ) {
                        line.append("|");
                    }
                    line.append(DebugUtils.formatHsv(x, hsv));
                }

                if (hsv[0] > 15.0F && hsv[0] < 22.0F && hsv[1] > saturation) { // orange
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
        } else if (r > 0.05F && r < 1f) {
            return rect;
        }

        return null;
    }

    /**
     * The ratio must stay below 10% in every mode, and type only changes the log tag.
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
                if (Math.hypot(x - cx, y - cy) > width / 2f) continue;
                originalCount++;
                int t = px[x + y * width];
                ColorUtil.toHsv(t, hsv);

                if (debug) {
                    if(line.length() > 0 ) {
                        line.append("|");
                    }
                    line.append(DebugUtils.formatHsv(x, hsv));
                }

                if (hsv[0] > 15.0F && hsv[0] < 22.0F && hsv[1] > saturation) { // orange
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
                if (r > 0.03F && r < 0.1F) {
                    return rect;
                }
            } else {
                if (r > 0.03F && r < 0.1F) {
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
