/*
 * Switch listener that copies every checked-state change into the owner's simulatorQuickPause
 * flag, keeping no state besides the owner reference.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchEnabledListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public SwitchEnabledListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.simulatorQuickPause = isChecked;
    }
}
