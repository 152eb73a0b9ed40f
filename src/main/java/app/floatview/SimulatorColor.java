/*
 * Resolves the color_gray_bbb color resource through the given context.
 */
package app.floatview;

import android.content.Context;

import com.miracletek.game.R;

public final class SimulatorColor {
    public static int getGrayColor(Context context) {
        return context.getColor(R.color.color_gray_bbb);
    }
}
