package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;

import ui.DialogHelper;

public final class MacroPropertyView$MacroListAdapter$MacroDeleteClickListener implements View.OnClickListener {
    public final MacroPropertyView.MacroListAdapter adapter;
    public final GameConfig.Macro macro;

    public MacroPropertyView$MacroListAdapter$MacroDeleteClickListener(MacroPropertyView.MacroListAdapter adapter, GameConfig.Macro macro) {
        this.adapter = adapter;
        this.macro = macro;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog dlg = new AlertDialog.Builder(this.adapter.propertyView.context, 4).setTitle(R.string.warning).setMessage(R.string.property_setting_macro_delete_confirm).setPositiveButton(R.string.property_setting_macro_delete, new MacroPropertyView$MacroListAdapter$MacroDeleteClickListener$MacroDeleteConfirmListener(this)).setNegativeButton(android.R.string.cancel, new MacroPropertyView$MacroListAdapter$MacroDeleteClickListener$MacroDeleteCancelListener()).create();
        Window window = dlg.getWindow();
        if (window != null) {
            androidx.activity.result.ub5u3bcH_2.μН(window);
        }
        DialogHelper.showDialog(dlg);
    }
}
