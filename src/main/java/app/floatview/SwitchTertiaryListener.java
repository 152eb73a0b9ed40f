package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchTertiaryListener implements SwitchButton.ub5u3bcH_2 {
    private final DetectSettingsClickListener owner;

    public SwitchTertiaryListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void do_(boolean isChecked) {
        owner.showFixed = isChecked;
    }
}
