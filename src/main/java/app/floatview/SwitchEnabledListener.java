package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchEnabledListener implements SwitchButton.ub5u3bcH_2 {
    private final DetectSettingsClickListener owner;

    public SwitchEnabledListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void do_(boolean isChecked) {
        owner.simulatorQuickPause = isChecked;
    }
}
