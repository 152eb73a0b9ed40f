/*
 * Opens an edit dialog for one existing macro action when its row is clicked. The dialog is
 * prefilled from the ShapeItem: the key spinner lists every KeyMap entry with the stored key
 * selected, the radio pair shows the press depth, and a SeekBarRow holds the stored hold time.
 * Save hands the same item and widgets to MacroEditSaveListener, the neutral button passes
 * actionIndex to MacroEditDeleteListener, and cancel drops the edits.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.miracletek.game.R;

import java.util.ArrayList;

import app.floatview.SeekBarRow;
import app.floatview.ShapeItem;

public final class MacroActionEditClickListener implements View.OnClickListener {
    public final MouseMacroActivity.ActionListAdapter actionHolder;
    public final ShapeItem macroAction;
    public final int actionIndex;

    public MacroActionEditClickListener(MouseMacroActivity.ActionListAdapter actionHolder, ShapeItem macroAction, int actionIndex) {
        this.actionHolder = actionHolder;
        this.macroAction = macroAction;
        this.actionIndex = actionIndex;
    }

    @Override
    public final void onClick(View v) {
        MouseMacroActivity activity = actionHolder.activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.mouse_add_macro_action, null);
        Spinner keySpinner = (Spinner) (view.findViewById(R.id.mouse_macro_key_spinner));
        ArrayList<KeyMap.KeyEntry> keys = KeyMap.getInstance().keys;
        ArrayList<String> names = new ArrayList<>();
        // mapping holds a key code as a decimal string, so each code is compared through
        // String.valueOf. With no match this stays 0 and the first key is shown; if several
        // entries match, the last one wins.
        int selectPosition = 0;
        for (int i = 0, count = keys.size(); i < count; i++) {
            KeyMap.KeyEntry entry = keys.get(i);
            names.add(entry.label);
            if (String.valueOf(entry.keyCode).equals(macroAction.mapping)) {
                selectPosition = i;
            }
        }
        keySpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.settings_spinner_item, R.id.text, names));
        keySpinner.setSelection(selectPosition);

        RadioGroup pressGroup = (RadioGroup) (view.findViewById(R.id.mouse_macro_action_key));
        RadioButton downRadio = (RadioButton) (view.findViewById(R.id.mouse_macro_action_key_down));
        RadioButton upRadio = (RadioButton) (view.findViewById(R.id.mouse_macro_action_key_up));
        // Only depth 256 or 257 pre-checks a button. Any other depth leaves both unchecked, and
        // saving without picking one stores depth 0.
        if (macroAction.depth == 256) {
            downRadio.setChecked(true);
        } else if (macroAction.depth == 257) {
            upRadio.setChecked(true);
        }

        // Rounds the stored hold time down to a multiple of 500 to get a 500-wide window around
        // it. For example, priority 1234 gives initDelay 1000 and an upper value of 1500, with
        // 1234 passed as the current value.
        int initDelay = (macroAction.priority / 500) * 500;
        SeekBarRow keepTimePicker = new SeekBarRow(view.findViewById(R.id.mouse_macro_action_keep_time), initDelay, initDelay + 500, macroAction.priority, 0, new MouseMacroActivity.KeepTimeChangeListener());
        // Both step buttons share the one picker instance that the save listener later reads.
        view.findViewById(R.id.mouse_macro_action_more_keep_time).setOnClickListener(new MouseMacroActivity.KeepTimeIncreaseListener(keepTimePicker));
        view.findViewById(R.id.mouse_macro_action_less_keep_time).setOnClickListener(new MouseMacroActivity.KeepTimeDecreaseListener(keepTimePicker));

        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // it closes only through save, cancel or delete.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.mouse_macro_action_edit)
                .setPositiveButton(R.string.save, new MacroEditSaveListener(actionHolder, keySpinner, pressGroup, downRadio, upRadio, keepTimePicker, macroAction))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.property_setting_macro_delete, new MouseMacroActivity.MacroEditDeleteListener(actionHolder, actionIndex))
                .setCancelable(false).create();
        Window window = dialog.getWindow();
        if (window != null) {
            // The custom view is attached only when a window exists, with 70-pixel side spacing,
            // 50 at the top and none at the bottom.
            dialog.setView(view, 70, 50, 70, 0);
        }
        dialog.show();
    }
}
