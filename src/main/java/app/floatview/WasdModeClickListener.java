/*
 * Handles a tap on the wasd option of the joystick navigate-mode selector. It checks that option,
 * unchecks the other two, stores mode 0 in the shared device config and disables the
 * click-animation row. Tapping it while mode 0 is already set changes nothing.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.util.DeviceState;

public final class WasdModeClickListener implements View.OnClickListener {
    public final Drawable checkedDrawable;
    public final TextView mouseText;
    public final TextView arrowText;
    public final Drawable uncheckedDrawable;
    public final View aniLayout;
    public final TextView wasdText;
    public final JoystickPropertyView joystick;

    /**
     * Unlike the arrow and mouse listeners, this takes the checked drawable before the unchecked
     * one, and the property view passes them in that order.
     */
    public WasdModeClickListener(Drawable checkedDrawable, Drawable uncheckedDrawable, View aniLayout, TextView wasdText, TextView arrowText, TextView mouseText, JoystickPropertyView joystick) {
        this.joystick = joystick;
        this.wasdText = wasdText;
        this.checkedDrawable = checkedDrawable;
        this.arrowText = arrowText;
        this.uncheckedDrawable = uncheckedDrawable;
        this.mouseText = mouseText;
        this.aniLayout = aniLayout;
    }

    @Override
    public void onClick(View v) {
        DeviceState deviceState = joystick.gameState;
        if (deviceState.deviceState.joystickNavigateMode == 0) {
            return;
        }
        wasdText.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
        deviceState.deviceState.joystickNavigateMode = 0;
        aniLayout.setEnabled(false);
    }
}
