/*
 * Mirrors one modifier checkbox into the PC connection's key-logging flags.
 */
package com.ixvivel.game.device;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvivel.game.util.PcConnection;

public final class ModifierCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;

    public ModifierCheckListener(CheckBox firstCheckBox, CheckBox secondCheckBox) {
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // The changed box's state fills the second slot and the two held boxes fill the third and
        // fourth. Each call therefore sends all three current states with logging on.
        PcConnection.getInstance().setLogKey(true, checked, this.firstCheckBox.isChecked(), this.secondCheckBox.isChecked());
    }
}
