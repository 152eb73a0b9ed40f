package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

/**
 * Apply button on a macro row. It asks for confirmation, then ApplyListener loads the macro. A
 * null macro does nothing.
 */
public final class MouseMacroActivity$MacroListAdapter$3 implements View.OnClickListener {
    public final MouseMacroActivity.MacroListAdapter adapter;
    public final GameConfig.Macro val$macro;

    public MouseMacroActivity$MacroListAdapter$3(MouseMacroActivity.MacroListAdapter this$1, GameConfig.Macro macro) {
        this.adapter = this$1;
        this.val$macro = macro;
    }

    @Override
    public final void onClick(View v) {
        if (this.val$macro != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.adapter.activity, 4).setTitle(R.string.property_setting_macro_import_confirm).setPositiveButton(R.string.apply, new MouseMacroActivity$MacroListAdapter$3$ApplyListener(this)).setNegativeButton(17039360, null).create();
            Window window = alertDialog.getWindow();
            if (window != null) {
                // Clearing flag 2 (dim behind) leaves the screen behind the dialog undimmed.
                window.clearFlags(2);
            }
            // Button tinting happens in onShow, since the dialog's buttons exist only once it is
            // shown.
            alertDialog.setOnShowListener(new MouseMacroActivity$MacroListAdapter$3$ButtonColorListener(this, alertDialog));
            alertDialog.show();
        }
    }
}
