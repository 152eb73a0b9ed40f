package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

/**
 * Clear-all button handler. It does nothing when the list is already empty.
 */
public final class MouseMacroActivity$5 implements View.OnClickListener {
    public final MouseMacroActivity activity;

    public MouseMacroActivity$5(MouseMacroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View param1View) {
        // Cancel has a null listener, so declining only closes the dialog.
        if (this.activity.mouseConfig.getItemCount() > 0) {
            (new AlertDialog.Builder(this.activity)).setMessage(R.string.mouse_macro_action_clear_warning).setPositiveButton(R.string.property_setting_macro_delete, new MouseMacroActivity$5$ClearListener(this)).setNegativeButton(R.string.cancel, null).show();
        } 
    }
}
