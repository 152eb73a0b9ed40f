package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchAltFlagListener implements SwitchButton.ub5u3bcH_2 {
    private final DetectSettingsClickListener owner;

    public SwitchAltFlagListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void do_(boolean isChecked) {
        owner.sightOnByLongPress = isChecked;
    }
}
