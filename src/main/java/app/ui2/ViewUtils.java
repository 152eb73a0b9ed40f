/*
 * Static helpers with no shared state: small string builders, preference and SparseArray writers,
 * OpenCV Mat conversion, and a set of integer state codes for views. The codes 1 removed, 2
 * visible, 3 gone and 4 invisible are produced by stateFromVisibility and effectiveVisibilityState
 * and consumed by applyOperationState and stateToString, so all four must agree if a code changes.
 * typeToString and tokenToString map other small integer codes to text labels.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.utils.Converters;

public final class ViewUtils {

    /**
     * Integer division: a size 1080 high with divisor 4 and value 500 gives 500 - 270 = 230; a
     * divisor of 0 throws ArithmeticException.
     */
    public static int subtractHeightFraction(Size size, int divisor, int value) {
        return value - size.getHeight() / divisor;
    }

    public static String appendExceptionLabel(RecyclerView view, StringBuilder builder) {
        // RecyclerView.exceptionLabel() is package-private; this is its text from public getters.
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager()
                + ", context:" + view.getContext());
        // Returns the builder's whole contents, including anything it held before this call.
        return builder.toString();
    }

    /** Colors the given button and returns the dialog's button for {@code which}. */
    public static Button colorButtonAndGet(Context context, int colorRes, Button button, AlertDialog dialog,
            int which) {
        // The color is set on the passed button, which need not be the one returned below;
        // getButton returns null if the dialog has no button for which.
        button.setTextColor(context.getResources().getColor(colorRes));
        return dialog.getButton(which);
    }

    public static int splitInto(String text, String regex, int limit, ArrayList list) {
        // Adds to whatever the list already holds; a limit of 0 drops trailing empty strings,
        // while a negative limit keeps them.
        list.addAll(Arrays.asList(text.split(regex, limit)));
        // The count is the list's total size, not just the pieces added: a list holding 2 items
        // plus "a,b,c" split on "," gives 5.
        return list.size();
    }

    public static boolean equalsResourceString(Context context, int stringRes, String text) {
        // Calling equals on text means a null text throws NullPointerException instead of
        // returning false.
        return text.equals(context.getResources().getString(stringRes));
    }

    public static void logWithFloat(String prefix, float value) {
        AppHelper.logChunked(new StringBuilder(prefix).append(value).toString());
    }

    /** Converts both mats into lists of mats and releases the source mats. */
    public static void releaseToLists(Mat first, List firstList, Mat second, List secondList) {
        // Each mat is converted before it is released, since the conversion reads from that mat.
        Converters.Mat_to_vector_Mat(first, firstList);
        first.release();
        Converters.Mat_to_vector_Mat(second, secondList);
        second.release();
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        // apply() writes in the background and returns nothing, so a failed write is not reported
        // to the caller.
        preferences.edit().putInt(key, value).apply();
    }

    public static String concat(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String appendAll(StringBuilder builder, String first, String second, int value) {
        builder.append(first);
        builder.append(second);
        // The int is appended as decimal text, and the result includes any earlier contents of
        // builder.
        builder.append(value);
        return builder.toString();
    }

    public static void putAll(float first, SparseArray array, int firstKey, float second, int secondKey,
            float third, int thirdKey) {
        // Each float is boxed to Float; a repeated key is overwritten, so the later argument wins,
        // e.g. firstKey equal to thirdKey leaves third stored.
        array.put(firstKey, first);
        array.put(secondKey, second);
        array.put(thirdKey, third);
    }

    /** Operation states: 1 removed, 2 visible, 3 gone, 4 invisible. */
    public static void applyOperationState(int operationState, View view) {
        // Code 0 throws NullPointerException; after the subtraction below, cases 0 to 3 match
        // codes 1 to 4, and any other code changes nothing.
        if (operationState == 0) {
            throw null;
        }
        switch (operationState - 1) {
            case 0:
                // Removal detaches the view from its parent; a view with no parent is left as it
                // is.
                ViewGroup container = (ViewGroup) view.getParent();
                if (container != null) {
                    // The message string is only built when verbose logging for this tag is
                    // enabled.
                    if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                        Log.v("FragmentManager",
                                "SpecialEffectsController: Removing view " + view + " from container "
                                        + container);
                    }
                    container.removeView(view);
                }
                break;
            case 1:
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager",
                            "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager",
                            "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                break;
            case 3:
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager",
                            "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public static String typeToString(final int state) {
        // Codes 1 to 3 map to labels; any other value throws NullPointerException.
        switch (state) {
            case 1:
                return "A";
            case 2:
                return "B";
            case 3:
                return "UNKNOWN";
            default:
                throw null;
        }
    }

    public static int effectiveVisibilityState(final View view) {
        // A fully transparent but VISIBLE view counts as 4: alpha 0 with VISIBLE yields 4, while
        // alpha 0.5 with VISIBLE yields 2.
        return view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE
                ? 4 : stateFromVisibility(view.getVisibility());
    }

    public static String stateToString(int state) {
        switch (state) {
            case 3:
                return "GONE";
            case 4:
                return "INVISIBLE";
            case 1:
                return "REMOVED";
            case 2:
                return "VISIBLE";
            default:
                // Unknown codes, including 0, give the text "null" instead of throwing.
                return "null";
        }
    }

    public static String tokenToString(final int token) {
        // Codes 1 to 10 each have a label; every other code gives the text "null".
        switch (token) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                return "null";
        }
    }

    public static void throwNull(int first, int second, Class type) {
        // Throws NullPointerException whatever arguments are passed.
        throw null;
    }

    /** Maps a View visibility to an operation state. */
    public static int stateFromVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return 2;
            case View.INVISIBLE:
                return 4;
            case View.GONE:
                return 3;
            default:
                // Any value other than the three View visibility constants throws, so callers must
                // pass View.getVisibility() or one of those constants.
                throw new IllegalArgumentException(androidx.activity.result.DebugUtils.buildLabel("Unknown visibility ", visibility));
        }
    }

}
