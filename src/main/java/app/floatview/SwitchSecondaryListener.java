package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchSecondaryListener implements SwitchButton.ub5u3bcH_2 {
    private final DetectSettingsClickListener owner;

    public SwitchSecondaryListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void do_(boolean isChecked) {
        owner.detectShape = isChecked;
    }
}
