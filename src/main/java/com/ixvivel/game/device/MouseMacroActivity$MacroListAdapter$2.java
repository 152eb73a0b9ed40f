package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

/**
 * Delete button on a macro row. It asks for confirmation before removing that macro.
 */
public final class MouseMacroActivity$MacroListAdapter$2 implements View.OnClickListener {
    public final MouseMacroActivity.MacroListAdapter adapter;
    public final GameConfig.Macro val$macro;

    public MouseMacroActivity$MacroListAdapter$2(MouseMacroActivity.MacroListAdapter this$1, GameConfig.Macro macro) {
        this.adapter = this$1;
        this.val$macro = macro;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(this.adapter.activity, 4).setTitle(R.string.warning).setMessage(R.string.property_setting_macro_delete_confirm).setPositiveButton(R.string.property_setting_macro_delete, new MouseMacroActivity$MacroListAdapter$2$DeleteListener(this)).setNegativeButton(17039360, new MouseMacroActivity$MacroListAdapter$2$CancelListener()).create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Clearing flag 2 (dim behind) keeps the screen behind the dialog undimmed.
            window.clearFlags(2);
        }
        // The listener is attached before show so it fires for this showing.
        alertDialog.setOnShowListener(new MouseMacroActivity$MacroListAdapter$2$1(this, alertDialog));
        alertDialog.show();
    }
}
