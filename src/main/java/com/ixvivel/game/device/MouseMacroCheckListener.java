/*
 * Sends the two checkbox states and a newly toggled state to the PcConnection singleton, and
 * records that state on the activity.
 */
package com.ixvivel.game.device;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvivel.game.util.PcConnection;

public final class MouseMacroCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MouseMacroActivity activity;
    public final CheckBox firstBox, secondBox;

    public MouseMacroCheckListener(MouseMacroActivity activity, CheckBox left, CheckBox right){
        this.activity = activity;
        this.firstBox = left;
        this.secondBox = right;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        PcConnection pc = PcConnection.getInstance();
        // The first argument is always true, the next two are read from the boxes at the moment of
        // the change, and b is the new state.
        pc.setLogKey(true,
                firstBox.isChecked(),
                secondBox.isChecked(), b);
        activity.keyLogEnabled = b;
    }
}
