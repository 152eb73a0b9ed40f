package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.miracletek.game.R;

/**
 * Clears all actions and unlocks the list like the record prompt does, but opens no editor
 * afterwards.
 */
public final class MouseMacroActivity$5$ClearListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity$5 this$1;

    public MouseMacroActivity$5$ClearListener(MouseMacroActivity$5 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onClick(DialogInterface param1DialogInterface, int param1Int) {
        this.this$1.activity.mouseConfig.clearItems();
        this.this$1.activity.mouseConfig.lockState = 0;
        this.this$1.activity.setTitle(this.this$1.activity.getString(R.string.mouse_macro_edit) + ((this.this$1.activity.mouseConfig.lockState == 1) ? "🔒" : ""));
        this.this$1.activity.listView.getAdapter().notifyDataSetChanged();
        // Marks the activity as changed so the emptied list is not treated as untouched.
        this.this$1.activity.hasChanges = true;
    }
}
