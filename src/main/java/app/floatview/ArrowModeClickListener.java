/*
 * Handles a tap on the arrow option of the joystick's three-way navigate-mode selector. It checks
 * that option, unchecks the other two, stores mode 1 in the shared device config and disables the
 * click-animation row. Tapping it while mode 1 is already set changes nothing.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.util.DeviceState;

public final class ArrowModeClickListener implements View.OnClickListener {
    public final TextView arrowText;
    public final Drawable checkedDrawable;
    public final TextView mouseText;
    public final JoystickPropertyView joystick;
    public final Drawable uncheckedDrawable;
    public final View aniLayout;
    public final TextView wasdText;

    /**
     * Takes the unchecked drawable before the checked one, like the mouse listener but unlike the
     * wasd one.
     */
    public ArrowModeClickListener(Drawable uncheckedDrawable, Drawable checkedDrawable, View aniLayout, TextView wasdText, TextView arrowText, TextView mouseText, JoystickPropertyView joystick) {
        this.joystick = joystick;
        this.wasdText = wasdText;
        this.uncheckedDrawable = uncheckedDrawable;
        this.arrowText = arrowText;
        this.checkedDrawable = checkedDrawable;
        this.mouseText = mouseText;
        this.aniLayout = aniLayout;
    }

    @Override
    public void onClick(View v) {
        DeviceState deviceState = joystick.gameState;
        if (deviceState.deviceState.joystickNavigateMode == 1) {
            return;
        }
        wasdText.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
        arrowText.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
        mouseText.setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, null, null, null);
        // Values 0, 1 and 2 select wasd, arrow and mouse; the property view reads this field to
        // draw its initial checks.
        deviceState.deviceState.joystickNavigateMode = 1;
        aniLayout.setEnabled(false);
    }
}
