/*
 * Save handler for the add-action dialog. It reads the chosen key, press type and hold time from
 * the dialog's widgets and builds a new ShapeItem from them. It then appends the item to the
 * activity's mouseConfig, refreshes the list and marks the activity as changed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.floatview.SeekBarRow;
import app.floatview.ShapeItem;

public final class MacroActionSaveListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity.MacroActivityListener actionHolder;
    public final Spinner keySpinner;
    public final RadioGroup pressGroup;
    public final RadioButton downRadio;
    public final RadioButton upRadio;
    public final SeekBarRow keepTimePicker;

    public MacroActionSaveListener(MouseMacroActivity.MacroActivityListener actionHolder, Spinner keySpinner, RadioGroup pressGroup, RadioButton downRadio, RadioButton upRadio, SeekBarRow keepTimePicker) {
        this.actionHolder = actionHolder;
        this.keySpinner = keySpinner;
        this.pressGroup = pressGroup;
        this.downRadio = downRadio;
        this.upRadio = upRadio;
        this.keepTimePicker = keepTimePicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The spinner position indexes KeyMap's keys directly, so the spinner must have been
        // filled from that same list in the same order.
        int mapping = ((KeyMap.KeyEntry) KeyMap.getInstance().keys.get(keySpinner.getSelectedItemPosition())).keyCode;
        int pressId = pressGroup.getCheckedRadioButtonId();
        // 256 = key down, 257 = key up
        int depth = pressId == downRadio.getId() ? 256 :
                pressId == upRadio.getId() ? 257 : 0;
        int holdTime = keepTimePicker.getValue();

        ShapeItem macroAction = new ShapeItem();
        // Every action created here gets flags 2, and priority carries the hold time taken from
        // the picker.
        macroAction.flags = 2;
        macroAction.mapping = String.valueOf(mapping);
        macroAction.depth = depth;
        macroAction.priority = holdTime;

        MouseMacroActivity activity = actionHolder.activity;
        activity.mouseConfig.addItem(macroAction);
        activity.listView.getAdapter().notifyDataSetChanged();
        // Only the in-memory config and the changed marker are updated; nothing is written out
        // here.
        activity.hasChanges = true;
    }
}
