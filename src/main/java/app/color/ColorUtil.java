package app.color;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/** The app's colour converter: HSV, HSL and relative luminance of an ARGB colour. */
public final class ColorUtil {

    /** Converts a colour to HSV (hue 0..360, saturation and value 0..1). */
    public static void toHsv(int color, float[] hsv) {
        Color.colorToHSV(color, hsv);
    }

    /** Converts a colour to HSL (hue 0..360, saturation and lightness 0..1). */
    public static void toHsl(int color, float[] hsl) {
        ColorUtils.colorToHSL(color, hsl);
    }

    /** Relative luminance 0..1; used where Color.luminance (API 24) is missing. */
    public static double luminance(int color) {
        return ColorUtils.calculateLuminance(color);
    }
}
