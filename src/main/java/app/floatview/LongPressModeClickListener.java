/*
 * Puts the joystick setting into long press mode (rows 8) when its option is tapped. The current
 * height is stored in the setting view's savedValue, and then the height and the slider are set to
 * zero. Only the long press option then shows the checked drawable. The press and release
 * listeners read savedValue back when leaving this mode.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class LongPressModeClickListener implements View.OnClickListener {
    public final Drawable checked;
    public final Drawable unchecked;
    public final TextView pressView;
    public final TextView releaseView;
    public final TextView longPressView;
    public final RepushJoystickSettingView settingView;

    @Override
    public final void onClick(View v) {
        // A tap while already in mode 8 does nothing, so savedValue is never overwritten with the
        // zeroed height.
        if (settingView.joystickSettings.rows != 8) {
            // long press mode zeroes the value and remembers it for the other modes
            settingView.savedValue = settingView.joystickSettings.height;
            settingView.joystickSettings.height = 0;
            settingView.seekBar.setProgress(0);
            // The label shows height divided by 1000 with two decimals, so here it always shows
            // zero.
            settingView.valueText.setText(String.format(
                    Locale.getDefault(), "%.2f", (float) settingView.joystickSettings.height / 1000));

            pressView.setCompoundDrawablesWithIntrinsicBounds(this.unchecked, null, null, null);
            releaseView.setCompoundDrawablesWithIntrinsicBounds(this.unchecked, null, null, null);
            longPressView.setCompoundDrawablesWithIntrinsicBounds(this.checked, null, null, null);

            settingView.joystickSettings.rows = 8;
        }
    }

    /**
     * This constructor takes unchecked before checked, the reverse of PressModeClickListener;
     * swapping the two arguments would invert every option's icon.
     */
    public LongPressModeClickListener(
            Drawable unchecked, Drawable checked,
            TextView pressView, TextView releaseView, TextView longPressView,
            RepushJoystickSettingView settingView) {
        this.unchecked = unchecked;
        this.checked = checked;
        this.pressView = pressView;
        this.releaseView = releaseView;
        this.longPressView = longPressView;
        this.settingView = settingView;
    }
}
