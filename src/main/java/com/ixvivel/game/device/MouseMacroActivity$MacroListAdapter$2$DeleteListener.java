package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import app.ui.ToastHelper;

/**
 * Removes the macro from storage. Only if that succeeds does it reload the list, toggle the empty
 * view and show a toast.
 */
public final class MouseMacroActivity$MacroListAdapter$2$DeleteListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity$MacroListAdapter$2 this$1;

    public MouseMacroActivity$MacroListAdapter$2$DeleteListener(MouseMacroActivity$MacroListAdapter$2 this$1) {
        this.this$1 = this$1;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        GameConfig config = GameConfig.getInstance();
        if (config.removeMacro("MOUSE_GAME_PACKAGE_NAME", this.this$1.val$macro)) {
            // The list is reloaded from the config rather than edited locally, so it matches what
            // is stored.
            this.this$1.adapter.macros = config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
            this.this$1.adapter.refreshItems();
            this.this$1.adapter.notifyDataSetChanged();
            // The empty view is VISIBLE when there are no macros or the result is null, and GONE
            // otherwise.
            if (this.this$1.adapter.macros == null || this.this$1.adapter.macros.length == 0) {
                this.this$1.adapter.emptyView.setVisibility(0);
            } else {
                this.this$1.adapter.emptyView.setVisibility(8);
            }
            Toast toast = ToastHelper.makeToast(this.this$1.adapter.activity, this.this$1.adapter.activity.getString(R.string.property_setting_macro_deleted, new Object[]{this.this$1.val$macro.name}), true);
            // 48 is Gravity.TOP.
            toast.setGravity(48, 0, 0);
            toast.show();
        }
    }
}
