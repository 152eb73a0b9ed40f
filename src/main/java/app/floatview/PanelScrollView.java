package app.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The key-mapping editor's panel column (floatview_mapping.xml): it scrolls where it outgrows the
 * window, as on a phone held landscape, by a drag begun on one of its rows. A touch none of its rows
 * takes is not kept: it goes on to the editor under it, which hit-tests its palette and keys.
 */
public class PanelScrollView extends ScrollView {
    public PanelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return event.getActionMasked() != MotionEvent.ACTION_DOWN && super.onTouchEvent(event);
    }
}
