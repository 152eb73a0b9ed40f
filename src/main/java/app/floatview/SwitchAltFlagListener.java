/*
 * Switch listener that copies every checked-state change into the owner's sightOnByLongPress flag,
 * keeping no state besides the owner reference.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchAltFlagListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public SwitchAltFlagListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.sightOnByLongPress = isChecked;
    }
}
