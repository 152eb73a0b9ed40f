/*
 * Copies the switch state into the pending stopAssistOnSightOff flag, which is saved per game only
 * while a game profile exists.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class ToggleSecondListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener outer;

    public ToggleSecondListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public void onCheckedChanged(SwitchButton view, boolean isOn) {
        outer.stopAssistOnSightOff = isOn;
    }
}
