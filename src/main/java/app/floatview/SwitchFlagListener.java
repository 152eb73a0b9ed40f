/*
 * Switch listener that copies every checked-state change into the owner's separateIntensity flag,
 * keeping no state besides the owner reference.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchFlagListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public SwitchFlagListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.separateIntensity = isChecked;
    }
}
