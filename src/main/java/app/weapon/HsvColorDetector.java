package app.weapon;

import app.color.ColorUtil;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import androidx.activity.result.DebugUtils;

public final class HsvColorDetector implements Detector {

    public boolean debug = false;

    @Override
    public Rect findSight(int[] pixels, int width, int height, float minBrightness,
            boolean wide) {
        float[] hsv = new float[3];
        int sight = 0;
        Rect rect = new Rect(width, height, -1, -1);
        for (int h = 0; h < height; h++) {
            StringBuilder sb = new StringBuilder();
            for (int w = 0; w < width; w++) {
                Color.colorToHSV(pixels[h * width + w], hsv);
                if (debug) {
                    if (sb.length() > 0)
                        sb.append("|");
                    sb.append(DebugUtils.formatHsv(w, hsv));
                }
                float h1 = hsv[0];
                if (h1 >= 55 && h1 < 65)
                    if (hsv[1] >= 0.3f && hsv[1] < 0.55f)
                        if (hsv[2] >= minBrightness)
                        {
                            sight++;
                            if (w < rect.left)
                                rect.left = w;
                            if (w > rect.right)
                                rect.right = w;
                            if (h < rect.top)
                                rect.top = h;
                            if (h > rect.bottom)
                                rect.bottom = h;
                        }
            }
            if (debug)
                Logger.writeLog("sight", sb.toString(), h > 0);
        }
        float sightRatio = sight / (float) (width * height);
        if (debug)
            Logger.writeLog("sight", "sight ratio: " + sightRatio, true);
        else
            app.ui2.ViewUtils.logWithFloat("sight ratio: ", sightRatio);
        if (wide) {
            if (sightRatio > 0.005f && sightRatio < 0.05f)
                return rect;
        } else if (sightRatio > 0.01f && sightRatio < 0.1f)
            return rect;
        return null;
    }

    @Override
    public boolean isFilled(int[] pixels, int width, int height, Rect dst) {
        float[] hsv = new float[3];
        int bulletCount = 0;
        for (int h = dst.top; h < dst.bottom && h < height; h++) {
            for (int w = dst.left; w < dst.right && w < width; w++) {
                int idx = h * width + w;
                int c = pixels[idx];
                if (Color.alpha(c) == 0)
                    pixels[idx] = Color.TRANSPARENT;
                else {
                    float l = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(c) : (float) ColorUtil
                            .luminance(c);
                    if (l > 0.25f)
                        pixels[idx] = Color.WHITE;
                    else
                        pixels[idx] = Color.BLACK;
                }
                ColorUtil.toHsv(c, hsv);
                float h1 = hsv[0];
                if (h1 > 15 && h1 < 16)
                    if (hsv[1] > 0.95f)
                        bulletCount++;
            }
        }
        float bulletRatio = bulletCount / (float) (dst.width() * dst.height());
        app.ui2.ViewUtils.logWithFloat("no bullet ratio: ", bulletRatio);
        return bulletRatio > 0.05f && bulletRatio < 1;
    }

    @Override
    public Rect findFigure(int[] pixels, int width, int height, float minBrightness,
            int index, boolean wide) {
        float[] hsv = new float[3];
        int sight = 0;
        Rect rect = new Rect(width, height, -1, -1);
        for (int h = 0; h < height; h++) {
            StringBuilder sb = new StringBuilder();
            for (int w = 0; w < width; w++) {
                Color.colorToHSV(pixels[h * width + w], hsv);
                if (debug) {
                    if (sb.length() > 0)
                        sb.append("|");
                    sb.append(DebugUtils.formatHsv(w, hsv));
                }
                float h1 = hsv[0];
                if (h1 >= 55 && h1 < 65)
                    if (hsv[1] >= 0.3f && hsv[1] < 0.55f)
                        if (hsv[2] >= minBrightness)
                        {
                            sight++;
                            if (w < rect.left)
                                rect.left = w;
                            if (w > rect.right)
                                rect.right = w;
                            if (h < rect.top)
                                rect.top = h;
                            if (h > rect.bottom)
                                rect.bottom = h;
                        }
            }
            if (debug)
                Logger.writeLog(DebugUtils.buildLabel("figure", index), sb.toString(), h > 0);
        }
        float sightRatio = sight / (float) (width * height);
        if (debug)
            Logger.writeLog(DebugUtils.buildLabel("figure", index), "figure ratio: " + sightRatio,
                    true);
        else
            app.ui2.ViewUtils.logWithFloat("figure ratio: ", sightRatio);
        if (wide) {
            if (sightRatio > 0.005f && sightRatio < 0.25f)
                return rect;
        } else if (sightRatio > 0.01f && sightRatio < 0.5f)
            return rect;
        return null;
    }

    @Override
    public Rect findBlob(int[] pixels, int width, int height, float noiseLevel, boolean wide) {
        return null;
    }

    @Override
    public float getNoiseLevel() {
        return 0.25f;
    }

    @Override
    public float getMatchScore() {
        return 0.965f;
    }

    @Override
    public float getMargin() {
        return 0.35f;
    }

    @Override
    public int getStep() {
        return 1;
    }

    @Override
    public float getOffset() {
        return 0.9f;
    }

    @Override
    public void refine(int[] pixels, int width, int height, Rect dst, float noiseLevel) {
        for (int h = dst.top; h < dst.bottom && h < height; h++)
            for (int w = dst.left; w < dst.right && w < width; w++) {
                int idx = h * width + w;
                int c = pixels[idx];
                if (Color.alpha(c) == 0) {
                    pixels[idx] = Color.TRANSPARENT;
                    continue;
                }
                float l = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Color.luminance(c) : (float) ColorUtil
                        .luminance(c);
                if (l > noiseLevel)
                    pixels[idx] = Color.WHITE;
                else
                    pixels[idx] = Color.BLACK;
            }
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public Rect binarizeRegion(int[] pixels, int width, int height, final Size template,
            int[][] targetColors, boolean playerMode) {
        int templateWidth = template.getWidth();
        int templateHeight = template.getHeight();
        Point best = new Point();
        int bestDistance = Integer.MAX_VALUE;
        // find the matching pixel closest to the origin
        for (int y = 0; y < height - templateHeight; ++y) {
            for (int x = 0; x < width - templateWidth; ++x) {
                int c = pixels[y * width + x];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                if (r == 255 && g >= 221 && g <= 223 && b == 0 || r == 239 && g == 209 && b == 0
                        || r == 254 && g == 223 && b == 1 || r == 249 && g == 224 && b == 75
                        || r == 244 && g == 223 && b == 101) {
                    final int d = x * x + y * y;
                    if (d < bestDistance) {
                        best.x = x;
                        best.y = y;
                        bestDistance = d;
                    }
                }
            }
        }
        if (bestDistance < Integer.MAX_VALUE) {
            int x0 = best.x, y0 = best.y;
            int px = pixels[y0 * width + x0];
            HueReference reference = new HueReference(px);
            // count pixels of similar hue, row by row, starting at the match
            double linked = 0;
            for (int y = y0; y < height; ++y) {
                for (int x = x0; x < width; ++x) {
                    final int c = pixels[y * width + x];
                    boolean equal = !(reference.hueDistance(c) > 0.005f);
                    if (!equal)
                        break;
                    linked++;
                }
            }
            double fill = linked / (templateWidth * templateHeight);
            Logger.logInfo(linked + "=>[" + fill + "]");
            if (fill > 0.0005)
                return new Rect(x0, y0, x0 + templateWidth, y0 + templateHeight);
        }
        return null;
    }
}
