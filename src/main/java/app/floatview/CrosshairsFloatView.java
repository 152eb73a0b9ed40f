/*
 * Floating view that inflates a crosshair layout and styles it once from stored preferences when
 * constructed, so a built instance does not follow later preference changes. Its reported width
 * and height are both the same fixed maximum dimension, so it is sized as a square.
 */
package app.floatview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miracletek.game.R;
import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.util.GameSettings;

public final class CrosshairsFloatView extends LinearLayout {

    public final int maxSize;

    public CrosshairsFloatView(Context context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.floatview_crosshairs, this);
        CrossHairsView crosshairsView = view.findViewById(R.id.crosshairs);
        GameSettings settings = GameSettings.getInstance();
        // Defaults apply when a key is absent: style 0, white and size 4.
        int style = settings.preferences.getInt("crosshairs_style", 0);
        int color = settings.preferences.getInt("crosshairs_color", Color.WHITE);
        float size = settings.preferences.getFloat("crosshairs_size", 4);
        crosshairsView.setCrosshair(style, size, color);
        // Comes from a dimension resource and does not depend on the chosen crosshair size.
        maxSize = context.getResources().getDimensionPixelOffset(R.dimen.crosshairs_max_size);
    }

    public int getViewWidth() {
        return maxSize;
    }

    public int getViewHeight() {
        return maxSize;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
