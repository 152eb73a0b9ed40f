package app.weapon;

import app.color.ColorUtil;

import android.graphics.Rect;
import android.util.Size;

import androidx.activity.result.DebugUtils;

/**
 * Detector that matches pixels by hue and saturation. Several getters return fixed values and
 * refine does nothing.
 */
public final class ColorDetector implements Detector {
    public boolean debug = false;

    @Override // app.weapon.Detector
    public void refine(int[] pixels, int w, int h, Rect rect, float f) {
    }

    @Override // app.weapon.Detector
    public float getMargin() {
        return 0.0f;
    }

    @Override // app.weapon.Detector
    public float getMatchScore() {
        return 0.0f;
    }

    @Override // app.weapon.Detector
    public float getNoiseLevel() {
        return 0.0f;
    }

    @Override // app.weapon.Detector
    public int getStep() {
        return 1;
    }

    @Override // app.weapon.Detector
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override // app.weapon.Detector
    public float getOffset() {
        return 0.6f;
    }

    @Override // app.weapon.Detector
    public Rect binarizeRegion(int[] pixels, int w, int h, Size size, int[][] bounds, boolean selectOnRight) {
        int width = size.getWidth();
        int height = size.getHeight();
        float[] fArr = new float[3];
        float f = 0.0f;
        // Only rows below h - height and columns below w - width are scanned, but the ratio
        // divides by the full w * h.
        for (int i = 0; i < h - height; i++) {
            for (int i2 = 0; i2 < w - width; i2++) {
                ColorUtil.toHsv(pixels[(i * w) + i2], fArr);
                float hue = fArr[0];
                // The match window is fArr[0] in (15.5, 19.5] and fArr[1] in (0.45, 0.85]. It is
                // narrower than the (15, 22) range used by the other finders.
                if (hue > 15.5f && hue <= 19.5f) {
                    float saturation = fArr[1];
                    if (saturation > 0.45f && saturation <= 0.85f) {
                        f += 1.0f;
                    }
                }
            }
        }
        // Example: in a 200 x 200 region more than 300 hits exceed 0.0075. Only null versus
        // non-null carries meaning, because the Rect returned is empty.
        float f4 = f / (w * h);
        app.ui2.ViewUtils.logWithFloat("detect: ", f4);
        if (f4 > 0.0075f) {
            return new Rect();
        }
        return null;
    }

    @Override // app.weapon.Detector
    public boolean isFilled(int[] pixels, int w, int h, Rect rect) {
        return false;
    }

    @Override // app.weapon.Detector
    public Rect findBlob(int[] pixels, int w, int h, float saturation, boolean western) {
        // The bounds start inverted (left w, top h, right and bottom -1) so that hits move the
        // edges inward.
        Rect rect = new Rect(w, h, -1, -1);
        float[] fArr = new float[3];
        int i = w / 2;
        int i2 = h / 2;
        float f = 0.0f;
        float f2 = 0.0f;
        for (int i3 = 0; i3 < h; i3++) {
            StringBuilder sb = new StringBuilder();
            for (int i4 = 0; i4 < w; i4++) {
                // Only pixels inside a circle of radius w/2 around the centre are counted, even
                // when h differs from w. If w or h is 0, f stays 0, the ratio is NaN, every
                // comparison fails and null is returned.
                if (Math.hypot(i4 - i, i3 - i2) <= w / 2.0f) {
                    f += 1.0f;
                    ColorUtil.toHsv(pixels[(i3 * w) + i4], fArr);
                    if (debug) {
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(DebugUtils.formatHsv(i4, fArr));
                    }
                    float hue = fArr[0];
                    // Saturation must exceed the caller's threshold strictly.
                    if (hue > 15.0f && hue < 22.0f && fArr[1] > saturation) {
                        f2 += 1.0f;
                        if (i4 < rect.left) {
                            rect.left = i4;
                        }
                        if (i4 > rect.right) {
                            rect.right = i4;
                        }
                        if (i3 < rect.top) {
                            rect.top = i3;
                        }
                        if (i3 > rect.bottom) {
                            rect.bottom = i3;
                        }
                    }
                }
            }
            if (debug) {
                String sb2 = sb.toString();
                // Only row 0 passes false as the third argument.
                Logger.writeLog("reload", sb2, i3 > 0);
            }
        }
        float f4 = f2 / f;
        if (debug) {
            Logger.writeLog("reload", "reload ratio: " + f4, true);
        } else {
            app.ui2.ViewUtils.logWithFloat("reload ratio: ", f4);
        }
        // The western flag halves the minimum ratio, to 0.0035 from 0.007.
        if (western) {
            if (f4 > 0.0035f && f4 < 1.0f) {
                return rect;
            }
            return null;
        }
        if (f4 > 0.007f && f4 < 1.0f) {
            return rect;
        }
        return null;
    }

    @Override // app.weapon.Detector
    public Rect findFigure(int[] pixels, int w, int h, float saturation, int side, boolean adaptive) {
        Rect rect = new Rect(w, h, -1, -1);
        float[] fArr = new float[3];
        int i = w / 2;
        int i2 = h / 2;
        float f = 0.0f;
        float f2 = 0.0f;
        for (int i3 = 0; i3 < h; i3++) {
            StringBuilder sb = new StringBuilder();
            for (int i4 = 0; i4 < w; i4++) {
                // Uses the same circular mask as findBlob; f counts only pixels inside it.
                if (Math.hypot(i4 - i, i3 - i2) <= w / 2.0f) {
                    f += 1.0f;
                    ColorUtil.toHsv(pixels[(i3 * w) + i4], fArr);
                    if (debug) {
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(DebugUtils.formatHsv(i4, fArr));
                    }
                    float hue = fArr[0];
                    if (hue > 15.0f && hue < 22.0f && fArr[1] > saturation) {
                        f2 += 1.0f;
                        if (i4 < rect.left) {
                            rect.left = i4;
                        }
                        if (i4 > rect.right) {
                            rect.right = i4;
                        }
                        if (i3 < rect.top) {
                            rect.top = i3;
                        }
                        if (i3 > rect.bottom) {
                            rect.bottom = i3;
                        }
                    }
                }
            }
            if (debug) {
                String buildTag = DebugUtils.buildLabel("figure", side);
                String sb2 = sb.toString();
                Logger.writeLog(buildTag, sb2, i3 > 0);
            }
        }
        float f4 = f2 / f;
        if (debug) {
            Logger.writeLog(DebugUtils.buildLabel("figure", side), "figure ratio: " + f4, true);
        } else {
            app.ui2.ViewUtils.logWithFloat("figure ratio: ", f4);
        }
        // The adaptive flag lowers the minimum ratio to 0.015. Both modes reject ratios of 0.1 or
        // more.
        if (adaptive) {
            if (f4 > 0.015f && f4 < 0.1f) {
                return rect;
            }
            return null;
        }
        if (side == 1) {
            if (f4 > 0.03f && f4 < 0.1f) {
                return rect;
            }
        } else if (f4 > 0.03f && f4 < 0.1f) {
            return rect;
        }
        return null;
    }

    @Override // app.weapon.Detector
    public Rect findSight(int[] pixels, int w, int h, float saturation, boolean adaptive) {
        Rect rect = new Rect(w, h, -1, -1);
        float[] fArr = new float[3];
        int i = w / 2;
        int i2 = h / 2;
        float f = 0.0f;
        float f2 = 0.0f;
        for (int i3 = 0; i3 < h; i3++) {
            StringBuilder sb = new StringBuilder();
            for (int i4 = 0; i4 < w; i4++) {
                if (Math.hypot(i4 - i, i3 - i2) <= w / 2.0f) {
                    f += 1.0f;
                    ColorUtil.toHsv(pixels[(i3 * w) + i4], fArr);
                    if (debug) {
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(DebugUtils.formatHsv(i4, fArr));
                    }
                    float hue = fArr[0];
                    if (hue > 15.0f && hue < 22.0f && fArr[1] > saturation) {
                        f2 += 1.0f;
                        if (i4 < rect.left) {
                            rect.left = i4;
                        }
                        if (i4 > rect.right) {
                            rect.right = i4;
                        }
                        if (i3 < rect.top) {
                            rect.top = i3;
                        }
                        if (i3 > rect.bottom) {
                            rect.bottom = i3;
                        }
                    }
                }
            }
            if (debug) {
                String sb2 = sb.toString();
                Logger.writeLog("sight", sb2, i3 > 0);
            }
        }
        float f4 = f2 / f;
        if (debug) {
            Logger.writeLog("sight", "sight ratio: " + f4, true);
        } else {
            app.ui2.ViewUtils.logWithFloat("sight ratio: ", f4);
        }
        // The adaptive flag halves the minimum ratio, to 0.025 from 0.05. A full match (ratio 1.0)
        // is rejected in both modes.
        if (adaptive) {
            if (f4 > 0.025f && f4 < 1.0f) {
                return rect;
            }
            return null;
        }
        if (f4 > 0.05f && f4 < 1.0f) {
            return rect;
        }
        return null;
    }
}
