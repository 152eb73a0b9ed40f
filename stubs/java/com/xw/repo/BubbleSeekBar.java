/*
 * Stands in for com.xw.repo:bubbleseekbar's BubbleSeekBar, which is not served: a plain SeekBar
 * (range 0..android:max of the layout or setMax, 100 when none is given, as the library's default)
 * with only the members the app calls.
 */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    /** Called on every change, and when the thumb is let go (action up, then finally). */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);

        void getProgressOnActionUp();

        void getProgressOnFinally();
    }

    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp();
                    listener.getProgressOnFinally();
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /** The library moves its bubble after the container scrolled; this view has no bubble. */
    public void changeBubPopupVisiblity() {
    }
}
