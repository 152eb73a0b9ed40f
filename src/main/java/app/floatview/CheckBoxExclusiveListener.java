/*
 * Checkbox listener that copies its checked state into the owner's showBatteryTemp flag and, when
 * that turns on, clears showCpuTemp and unchecks the other checkbox it holds.
 */
package app.floatview;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class CheckBoxExclusiveListener implements CompoundButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;
    private final CheckBox box;

    // Battery and CPU temperature are mutually exclusive; checking one unchecks the other.
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        DetectSettingsClickListener outer = owner;
        outer.showBatteryTemp = z;
        // Unchecking only clears showBatteryTemp; showCpuTemp and the other box change only when
        // this box is checked while showCpuTemp is true.
        if (outer.showCpuTemp && z) {
            outer.showCpuTemp = false;
            box.setChecked(false);
        }
    }

    public CheckBoxExclusiveListener(DetectSettingsClickListener owner, CheckBox box) {
        this.owner = owner;
        this.box = box;
    }
}
