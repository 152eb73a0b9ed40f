package app.floatview;

import com.suke.widget.SwitchButton;

/**
 * The value is saved per game as 1 or 0, and only while a game profile is active.
 */
public final class ToggleNewListener implements SwitchButton.ub5u3bcH_2 {
    public final DetectSettingsClickListener outer;

    public ToggleNewListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public void do_(boolean isOn) {
        outer.autoMouseResolution = isOn;
    }
}
