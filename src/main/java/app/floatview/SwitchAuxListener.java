/*
 * Switch listener that copies every checked-state change into the owner's autoWeaponAutoClick
 * flag, keeping no state besides the owner reference.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchAuxListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public SwitchAuxListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.autoWeaponAutoClick = isChecked;
    }
}
