package androidx.activity.result;

import android.util.Size;
import android.util.SparseArray;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import java.util.Arrays;
import java.util.Iterator;

import app.floatview.OverlayManager;

/**
 * Small shared helpers: string building, debug log lines, JSON decoding, overlay dialog windows,
 * device-entry iteration and table puts. One member per behaviour.
 */
public final class DebugUtils {

    /** Left edge of a box of the given size centred on {@code value}: value - width / divisor. */
    public static int centeredLeft(Size size, int divisor, int value) {
        return value - size.getWidth() / divisor;
    }

    /** Debug token for one pixel: its column and its channel values. */
    public static String formatHsv(int x, float[] values) {
        return x + ":" + Arrays.toString(values);
    }

    /** {@code prefix + value}. */
    public static String buildLabel(String prefix, int value) {
        return prefix + value;
    }

    /** A builder holding {@code text}. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding {@code first + value + second}. */
    public static StringBuilder newBuilder(String first, int value, String second) {
        return new StringBuilder(first).append(value).append(second);
    }

    /** A builder holding {@code first + second + third}. */
    public static StringBuilder newBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** Logs {@code prefix + value}. */
    public static void logInt(String prefix, int value) {
        AppHelper.logChunked(prefix + value);
    }

    /** Logs {@code prefix + value}. */
    public static void logString(String prefix, String value) {
        AppHelper.logChunked(prefix + value);
    }

    /** Iterator over the registry's device entries in the given state. */
    public static Iterator deviceIterator(int state, boolean makeup) {
        return Device.getInstance().filterEntries(state, makeup).iterator();
    }

    /** Makes a dialog's window an overlay window, so it can show above other apps. */
    public static void setOverlayWindowType(Window window) {
        window.setType(OverlayManager.getWindowType());
    }

    /** Appends a digit to the text of an EditText. */
    public static void appendDigit(EditText editText, StringBuilder builder, String digit) {
        builder.append((CharSequence) editText.getText());
        builder.append(digit);
        editText.setText(builder.toString());
    }

    /** Decodes JSON text into an object of the given type. */
    public static Object fromJson(Class type, String json) {
        return new Gson().fromJson(json, type);
    }

    /** Puts four key/value pairs into a table. */
    public static void putFour(float first, SparseArray array, int firstKey, float second, int secondKey,
            float third, int thirdKey, float fourth, int fourthKey) {
        array.put(firstKey, first);
        array.put(secondKey, second);
        array.put(thirdKey, third);
        array.put(fourthKey, fourth);
    }
}
