package app.floatview;

import com.suke.widget.SwitchButton;

/** The weapon-vibrate switch of the detection settings dialog. */
public final class SwitchListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener owner;

    public SwitchListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.weaponVibrate = isChecked;
    }
}
