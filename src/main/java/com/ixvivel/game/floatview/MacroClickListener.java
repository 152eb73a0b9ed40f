/*
 * Attaches one of the current game's macros to a weapon row. It lists the macro names from
 * GameConfig in a dialog, and MacroSelectListener maps the tapped position back to the same array.
 * A delete button is added only when the weapon already has macro data.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.input.api.WeaponConfig;

import app.ui.ViewUtils;

public final class MacroClickListener implements View.OnClickListener {
    public final SelectWeaponView.WeaponAdapter adapter;
    public final WeaponConfig.WeaponInfo info;

    public MacroClickListener(SelectWeaponView.WeaponAdapter adapter, WeaponConfig.WeaponInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        GameConfig gameConfig = GameConfig.getInstance();
        String game = gameConfig.currentName;

        GameConfig.Macro[] macros = gameConfig.getMacros(game, true, false);
        // items is filled in the order of macros, so one dialog position indexes both arrays. An
        // empty macro array gives an empty list with only the buttons.
        String[] items = new String[macros.length];

        for (int i = 0; i < macros.length; ++i) {
            items[i] = macros[i].name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.selectView.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.property_setting_macro_import)
                .setItems(items, new MacroSelectListener(this, macros))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false);

        // The neutral button runs MacroDeleteListener and appears only when macroData is non-null.
        if (info.macroData != null) {
            builder.setNeutralButton(R.string.property_setting_macro_delete, new MacroDeleteListener(this));
        }

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }

        // The dialog is not cancelable, so it closes only through an item or a button.
        ViewUtils.showDialog(dialog);
    }
}
