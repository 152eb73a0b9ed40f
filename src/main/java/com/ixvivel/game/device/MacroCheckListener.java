/*
 * Mirrors one macro checkbox into the PC connection's key-logging flags and into the activity's
 * macroEnabled field.
 */
package com.ixvivel.game.device;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvivel.game.util.PcConnection;

public final class MacroCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstCheckBox;
    public final MouseMacroActivity macroActivity;
    public final CheckBox secondCheckBox;

    public MacroCheckListener(MouseMacroActivity activity, CheckBox firstCheckBox, CheckBox secondCheckBox) {
        this.macroActivity = activity;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Each call sends the full flag set. The new state fills the third slot and the other two
        // come from the held boxes, whereas ModifierCheckListener puts its own state in the second
        // slot.
        PcConnection.getInstance().setLogKey(true, this.firstCheckBox.isChecked(), checked, this.secondCheckBox.isChecked());
        this.macroActivity.macroEnabled = checked;
    }
}
