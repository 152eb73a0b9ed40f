package app.floatview;

import com.suke.widget.SwitchButton;

/**
 * The value is saved per game, and only while a game profile is active.
 */
public final class ToggleOneListener implements SwitchButton.ub5u3bcH_2 {
    public final DetectSettingsClickListener outer;

    public ToggleOneListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public void do_(boolean isOn) {
        outer.mouseUpWhenNoMove = isOn;
    }
}
