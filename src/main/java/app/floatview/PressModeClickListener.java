/*
 * Switches the joystick setting to press mode (rows 2) when its option is tapped. The press option
 * then shows the checked drawable and the other two show unchecked. If the previous mode was long
 * press (rows 8) and the height is still the zero that mode set, the height in the setting view's
 * savedValue is put back on the setting, the slider and the label.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class PressModeClickListener implements View.OnClickListener {
    public final Drawable checked;
    public final Drawable unchecked;
    public final TextView pressView;
    public final TextView releaseView;
    public final TextView longPressView;
    public final RepushJoystickSettingView settingView;

    @Override
    public final void onClick(View v) {
        int rows = settingView.joystickSettings.rows;
        // Tapping the option that is already selected changes nothing.
        if (rows != 2) {
            // leaving long press mode restores the value it had zeroed
            if (rows == 8 && settingView.joystickSettings.height == 0) {
                settingView.joystickSettings.height = settingView.savedValue;
                settingView.seekBar.setProgress(settingView.savedValue);
                settingView.valueText.setText(String.format(
                        Locale.getDefault(), "%.2f", (float) settingView.joystickSettings.height / 1000));
            }

            pressView.setCompoundDrawablesWithIntrinsicBounds(this.checked, null, null, null);
            releaseView.setCompoundDrawablesWithIntrinsicBounds(this.unchecked, null, null, null);
            longPressView.setCompoundDrawablesWithIntrinsicBounds(this.unchecked, null, null, null);

            settingView.joystickSettings.rows = 2;
        }
    }

    /**
     * This constructor takes checked before unchecked, unlike the release and long press
     * listeners.
     */
    public PressModeClickListener(
            Drawable checked, Drawable unchecked,
            TextView pressView, TextView releaseView, TextView longPressView,
            RepushJoystickSettingView settingView) {
        this.checked = checked;
        this.unchecked = unchecked;
        this.pressView = pressView;
        this.releaseView = releaseView;
        this.longPressView = longPressView;
        this.settingView = settingView;
    }
}
