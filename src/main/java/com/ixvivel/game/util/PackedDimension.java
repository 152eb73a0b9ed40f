package com.ixvivel.game.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A simulator key size packed into one int, as stored in prefs and in the key database: the shape
 * unit (0 = circle, 1 = rectangle) in bits 24..31, the height in dp (highBits) in bits 12..23 and
 * the width or diameter in dp (lowBits) in bits 0..11. lowPx and highPx are the same sizes in px.
 */
public final class PackedDimension {
    public final DisplayMetrics displayMetrics;
    public int unit;
    public int lowBits;
    public int highBits;
    public int lowPx;
    public int highPx;

    public PackedDimension(Context context, int packed) {
        displayMetrics = context.getResources().getDisplayMetrics();
        unit = (packed >>> 24) & 0xFF;
        highBits = (packed >> 12) & 0xFFF;
        highPx = toPx(highBits);
        setLowBits(packed & 0xFFF);
    }

    /** Sets the width (diameter) in dp and its px copy. */
    public void setLowBits(int dp) {
        lowBits = dp;
        lowPx = toPx(dp);
    }

    public int pack() {
        return (unit & 0xFF) << 24 | (highBits & 0xFFF) << 12 | (lowBits & 0xFFF);
    }

    private int toPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
