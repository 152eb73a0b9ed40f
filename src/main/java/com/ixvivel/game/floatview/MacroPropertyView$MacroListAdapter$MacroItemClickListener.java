package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;

import ui.DialogHelper;

public final class MacroPropertyView$MacroListAdapter$MacroItemClickListener implements View.OnClickListener {
    public final MacroPropertyView.MacroListAdapter adapter;
    public final GameConfig.Macro macro;

    public MacroPropertyView$MacroListAdapter$MacroItemClickListener(MacroPropertyView.MacroListAdapter adapter, GameConfig.Macro macro) {
        this.adapter = adapter;
        this.macro = macro;
    }

    @Override
    public final void onClick(View view) {
        // Without anchored data there is nothing to choose between, so the macro is imported
        // directly.
        if (TextUtils.isEmpty(this.macro.anchored)) {
            MacroPropertyView.importMacro(this.adapter.propertyView, this.macro);
            return;
        }
        // The order of these entries fixes the index checked in ApplyMacroDialogListener: index 0
        // applies the anchored data and index 1 imports.
        String[] items = new String[]{this.adapter.propertyView.context.getString(R.string.macro_anchor_text) + this.adapter.propertyView.context.getString(R.string.macro_anchor_text_preferred), this.adapter.propertyView.context.getString(R.string.macro_anchor_key)};
        // The dialog is not cancelable, so back presses and outside taps don't dismiss it. Only
        // cancel or a choice closes it.
        AlertDialog dlg = new AlertDialog.Builder(this.adapter.propertyView.getContext(), 4).setTitle(R.string.macro_anchor_select_import_type).setItems(items, new MacroPropertyView$MacroListAdapter$MacroItemClickListener$ApplyMacroDialogListener(this)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
        Window window = dlg.getWindow();
        if (window != null) {
            androidx.activity.result.ub5u3bcH_2.μН(window);
        }
        DialogHelper.showDialog(dlg);
    }
}
