package com.ixvivel.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    public boolean scrollEnabled = false;

    @Override
    public void setCurrentItem(int position) {
        // This calls the parent's setCurrentItem(int, boolean) directly, so the override below
        // that forces true does not apply to these page changes.
        super.setCurrentItem(position, false);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Child touches are never intercepted for paging while scrolling is disabled.
        return scrollEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    // Consumes touches without paging while scrolling is disabled.
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return !scrollEnabled || super.onTouchEvent(motionEvent);
    }

    @Override
    public final void setCurrentItem(int i, boolean z) {
        // Other callers' boolean argument is ignored and replaced with true.
        super.setCurrentItem(i, true);
    }
}
