package compat;

import android.widget.SeekBar;

/**
 * SeekBar calls of newer APIs, used only where the caller has checked the API level.
 */
public final class SeekBarCompat {

    /** SeekBar.setProgress(progress, true) (API 24): moves the thumb with an animation. */
    public static void setProgressCompat(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress, true);
    }
}
