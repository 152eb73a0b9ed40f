/*
 * Copies the switch state into the pending accessoryVibrate flag, which is saved to the global
 * "accessory_vibrate" preference.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class ToggleFourListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener outer;

    public ToggleFourListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public void onCheckedChanged(SwitchButton view, boolean isOn) {
        outer.accessoryVibrate = isOn;
    }
}
