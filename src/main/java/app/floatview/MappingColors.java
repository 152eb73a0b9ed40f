package app.floatview;

import android.content.Context;

import com.miracletek.game.R;

/** Colours of the mapping editor's area views. */
public final class MappingColors {
    private MappingColors() {
    }

    /** The grey of an area whose detection is switched off. */
    public static int getGrayColor(Context context) {
        return context.getColor(R.color.lib_color_9);
    }
}
