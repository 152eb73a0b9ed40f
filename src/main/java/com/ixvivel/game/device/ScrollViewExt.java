/*
 * A ScrollView that reports every scroll-position change to one optional listener. The listener
 * gets no offsets, only the fact that scrolling happened.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public interface OnScrollListener{

        /**
         * <p>Scrolled.</p>
         */
        public void onScrolled();
    }

    public OnScrollListener scrollListener = null;

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The superclass runs first. Without a listener the change is still handled, just not
        // reported.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }

    /**
     * Holds a single listener: a later call replaces it, and null stops notifications.
     */
    public void setOnScrollChangeListener(OnScrollListener listener){
        scrollListener = listener;
    }
}
