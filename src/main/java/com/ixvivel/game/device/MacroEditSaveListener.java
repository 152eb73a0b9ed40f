/*
 * Save handler for the dialog opened by MacroActionEditClickListener. It writes the chosen key,
 * press type and hold time into the existing ShapeItem in place. It then refreshes the list and
 * marks the activity as changed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.floatview.SeekBarRow;
import app.floatview.ShapeItem;

public final class MacroEditSaveListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity.ActionListAdapter actionHolder;
    public final Spinner keySpinner;
    public final RadioGroup pressGroup;
    public final RadioButton downRadio;
    public final RadioButton upRadio;
    public final SeekBarRow keepTimePicker;
    public final ShapeItem macroAction;

    public MacroEditSaveListener(MouseMacroActivity.ActionListAdapter actionHolder, Spinner keySpinner, RadioGroup pressGroup, RadioButton downRadio, RadioButton upRadio, SeekBarRow keepTimePicker, ShapeItem macroAction) {
        this.actionHolder = actionHolder;
        this.keySpinner = keySpinner;
        this.pressGroup = pressGroup;
        this.downRadio = downRadio;
        this.upRadio = upRadio;
        this.keepTimePicker = keepTimePicker;
        this.macroAction = macroAction;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mapping = ((KeyMap.KeyEntry) KeyMap.getInstance().keys.get(keySpinner.getSelectedItemPosition())).keyCode;
        int pressId = pressGroup.getCheckedRadioButtonId();
        // 256 = key down, 257 = key up
        int depth = pressId == downRadio.getId() ? 256 :
                pressId == upRadio.getId() ? 257 : 0;
        int holdTime = keepTimePicker.getValue();
        // Fields are assigned on the item the list already holds, so no add is needed, only
        // notifyDataSetChanged. flags is left as it was.
        macroAction.mapping = String.valueOf(mapping);
        macroAction.depth = depth;
        macroAction.priority = holdTime;
        MouseMacroActivity activity = actionHolder.activity;
        activity.listView.getAdapter().notifyDataSetChanged();
        activity.hasChanges = true;
    }
}
