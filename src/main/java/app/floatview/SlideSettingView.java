/*
 * Inflates a caller-chosen layout, which must contain ll_slide and checkbox_slide, wires the row
 * to a SlideClickListener and paints the checkbox from the current sightAutoSlide value.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

public final class SlideSettingView extends RelativeLayout {

    public SlideSettingView(Context context, int layoutResID) {
        super(context);

        LayoutInflater.from(context).inflate(layoutResID, this);

        DeviceState deviceState = DeviceState.getInstance();
        Button button2 = (Button) findViewById(R.id.checkbox_slide);
        findViewById(R.id.ll_slide).setOnClickListener(new SlideClickListener(deviceState, button2, context));
        // Painted here because the listener repaints only after a click; any nonzero value shows
        // as checked.
        button2.setBackground(deviceState.deviceState.sightAutoSlide == 0 ? context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) : context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
    }
}
