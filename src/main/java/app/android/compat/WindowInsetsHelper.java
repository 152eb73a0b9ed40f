package app.android.compat;

import android.graphics.Insets;
import android.view.WindowInsets;

/**
 * Static wrapper for setting stable insets on a {@link WindowInsets.Builder}.
 */
public final class WindowInsetsHelper {
    /**
     * Returns nothing, so callers cannot chain further builder calls from it.
     */
    public static void setStableInsets(WindowInsets.Builder builder, Insets value) {
        builder.setStableInsets(value);
    }
}
