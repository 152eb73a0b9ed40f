/*
 * Turns the checked radio button into a crosshair style code and redraws the preview. The circle
 * id gives 0, the line id gives 1 and the arc id gives 2, and the code is stored in the shared
 * settings for SaveSettingsClickListener to write out.
 */
package app.floatview;

import android.widget.RadioGroup;

import com.miracletek.game.R;
import com.ixvivel.game.device.CrossHairsView;

public final class CrosshairStyleChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final DetectSettingsClickListener outer;
    public final CrossHairsView view;

    public CrosshairStyleChangeListener(DetectSettingsClickListener outer, CrossHairsView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id outside the three cases keeps the previous style, but the preview is still redrawn
        // with the current values.
        switch (checkedId) {
            case R.id.crosshairs_style_circle:
                outer.crosshairsStyle = 0;
                break;
            case R.id.crosshairs_style_line:
                outer.crosshairsStyle = 1;
                break;
            case R.id.crosshairs_style_arc:
                outer.crosshairsStyle = 2;
                break;
        }
        view.setCrosshair(outer.crosshairsStyle, outer.crosshairsSize, outer.crosshairsColor);
    }
}
