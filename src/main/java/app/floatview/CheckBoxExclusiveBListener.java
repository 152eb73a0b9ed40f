/*
 * Checkbox listener that copies its checked state into the owner's showCpuTemp flag and, when that
 * turns on, clears showBatteryTemp and unchecks the other checkbox it was given.
 */
package app.floatview;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class CheckBoxExclusiveBListener implements CompoundButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;
    private final CheckBox box;

    // CPU and battery temperature are mutually exclusive; checking one unchecks the other.
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        DetectSettingsClickListener outer = owner;
        outer.showCpuTemp = z;
        // Unchecking only clears showCpuTemp; showBatteryTemp and the other box are left as they
        // are, and nothing happens to them if showBatteryTemp was already false.
        if (z && outer.showBatteryTemp) {
            outer.showBatteryTemp = false;
            box.setChecked(false);
        }
    }

    public CheckBoxExclusiveBListener(DetectSettingsClickListener owner, CheckBox box) {
        this.owner = owner;
        this.box = box;
    }
}
