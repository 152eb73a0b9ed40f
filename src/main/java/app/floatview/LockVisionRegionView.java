/*
 * Overlay showing a single hint text. Mode 2 selects the mouse variant of the lock-vision-region
 * text, and any other mode selects the default text.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;

public final class LockVisionRegionView extends LinearLayout {
    public LockVisionRegionView(Context context, int mode) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_lock_vision_region, this);
        TextView tv = findViewById(R.id.textView);
        tv.setText(mode == 2 ? R.string.lock_vision_region_mouse_text : R.string.lock_vision_region_text);
    }
}
