package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one toast factory. The flag picks a long toast; the success, error and warning forms
 * show the same toast and differ only in the message the caller passes.
 */
public final class ToastHelper {

    public static Toast makeToast(Context context, String text, boolean longDuration) {
        return Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static Toast makeSuccessToast(Context context, String text, boolean longDuration) {
        return makeToast(context, text, longDuration);
    }

    public static Toast makeErrorToast(Context context, String text, boolean longDuration) {
        return makeToast(context, text, longDuration);
    }

    public static Toast makeWarningToast(Context context, String text, boolean longDuration) {
        return makeToast(context, text, longDuration);
    }
}
