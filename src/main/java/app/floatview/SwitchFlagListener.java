package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchFlagListener implements SwitchButton.ub5u3bcH_2 {
    private final DetectSettingsClickListener owner;

    public SwitchFlagListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void do_(boolean isChecked) {
        owner.separateIntensity = isChecked;
    }
}
