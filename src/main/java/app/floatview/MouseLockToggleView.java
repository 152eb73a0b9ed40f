/*
 * A float-window row is inflated, and a click on its outer layout flips the shared flag. The
 * button's background is swapped to show the new state. The flag lives in the DeviceState
 * singleton, so other users of that instance see each change at once.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

/**
 * Float-window row that toggles settings.deviceState.mouseLockUnlockCall between 0 and 1.
 */
public final class MouseLockToggleView extends RelativeLayout {
    public final Context context;

    public final DeviceState settings;

    public MouseLockToggleView(Context context) {
        super(context);
        this.context = context;
        // The singleton is read before the listener and the initial drawable use it.
        this.settings = DeviceState.getInstance();
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_toggle_mouse, this);
        final Button mouse_lock_unlock_call = this.findViewById(R.id.checkbox_mouse_lock_unlock_call);
        this.findViewById(R.id.ll_checkbox_mouse_lock_unlock_call).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only 0 counts as off. Any other value shows as on, and a click resets it
                        // to 0.
                        if (settings.deviceState.mouseLockUnlockCall == 0) {
                            settings.deviceState.mouseLockUnlockCall = 1;
                            mouse_lock_unlock_call.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                        } else {
                            settings.deviceState.mouseLockUnlockCall = 0;
                            mouse_lock_unlock_call.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                        }
                    }
                });
        // The button is drawn from the current flag so that it matches the state before the first
        // click.
        mouse_lock_unlock_call.setBackground(this.context.getResources().getDrawable(settings.deviceState.mouseLockUnlockCall == 0 ? R.drawable.float_setting_checkbox_no : R.drawable.float_setting_checkbox_yes));
    }
}
