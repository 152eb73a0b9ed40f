/*
 * Click handler that flips the shared sightAutoSlide flag in DeviceState between 0 and 1 and
 * repaints the given button as checked or unchecked to match.
 */
package app.floatview;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

public final class SlideClickListener implements View.OnClickListener {

    public final DeviceState deviceState;
    public final Button button;
    public final Context context;

    public SlideClickListener(DeviceState deviceState, Button button, Context context) {
        this.deviceState = deviceState;
        this.button = button;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Any nonzero value counts as on and is reset to 0. Unlike the stuck-key toggles, this
        // change sends no broadcast.
        if (deviceState.deviceState.sightAutoSlide == 0) {
            deviceState.deviceState.sightAutoSlide = 1;
            button.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            deviceState.deviceState.sightAutoSlide = 0;
            button.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }
}
