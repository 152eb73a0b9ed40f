/*
 * Copies the switch state into the pending showMarkers flag, which is saved per game as 1 or 0
 * only while a game profile exists.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class ToggleForListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener outer;

    public ToggleForListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public void onCheckedChanged(SwitchButton view, boolean isOn) {
        outer.showMarkers = isOn;
    }
}
