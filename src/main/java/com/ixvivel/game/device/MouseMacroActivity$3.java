package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

/**
 * Record button handler.
 */
public final class MouseMacroActivity$3 implements View.OnClickListener {
    public final MouseMacroActivity activity;

    public MouseMacroActivity$3(MouseMacroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View param1View) {
        // If actions already exist, the user must first choose to clear or keep them. An empty
        // list opens the editor directly.
        if (this.activity.mouseConfig.getItemCount() > 0) {
            (new AlertDialog.Builder(this.activity)).setMessage(R.string.mouse_macro_action_record_clear_warning).setPositiveButton(R.string.property_setting_macro_delete, new MouseMacroActivity$3$ClearListener(this)).setNegativeButton(R.string.do_not_delete, new MouseMacroActivity$3$CancelListener(this)).show();
            // Without this return, the editor would open before the dialog is answered.
            return;
        } 
        MouseMacroActivity.openEditor(this.activity);
    }
}
