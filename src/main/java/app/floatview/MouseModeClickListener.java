/*
 * Handles a tap on the mouse option of the joystick navigate-mode selector. It checks that option,
 * unchecks the other two, stores mode 2 in the shared device config and enables the
 * click-animation row; this is the only mode that enables the row. Tapping it while mode 2 is
 * already set changes nothing.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.util.DeviceState;

public final class MouseModeClickListener implements View.OnClickListener {
    public final Drawable checkedDrawable;
    public final View aniLayout;
    public final JoystickPropertyView joystick;
    public final TextView wasdText;
    public final TextView arrowText;
    public final Drawable uncheckedDrawable;
    public final TextView mouseText;

    /**
     * Takes the unchecked drawable before the checked one, like the arrow listener but unlike the
     * wasd one.
     */
    public MouseModeClickListener(Drawable uncheckedDrawable, Drawable checkedDrawable, View aniLayout, TextView wasdText, TextView arrowText, TextView mouseText, JoystickPropertyView joystick) {
        this.joystick = joystick;
        this.wasdText = wasdText;
        this.uncheckedDrawable = uncheckedDrawable;
        this.arrowText = arrowText;
        this.mouseText = mouseText;
        this.checkedDrawable = checkedDrawable;
        this.aniLayout = aniLayout;
    }

    @Override
    public void onClick(View v) {
        DeviceState deviceState = joystick.gameState;
        if (deviceState.deviceState.joystickNavigateMode == 2) {
            return;
        }
        wasdText.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
        deviceState.deviceState.joystickNavigateMode = 2;
        aniLayout.setEnabled(true);
    }
}
