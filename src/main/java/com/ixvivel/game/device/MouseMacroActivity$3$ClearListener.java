package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.miracletek.game.R;

/**
 * Positive button of the clear-before-recording prompt. It empties the action list, unlocks it,
 * refreshes the list, then opens the editor.
 */
public final class MouseMacroActivity$3$ClearListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity$3 this$1;

    public MouseMacroActivity$3$ClearListener(MouseMacroActivity$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onClick(DialogInterface param1DialogInterface, int param1Int) {
        this.this$1.activity.mouseConfig.clearItems();
        this.this$1.activity.mouseConfig.lockState = 0;
        // lockState was just set to 0, so the title never gets the lock mark here.
        this.this$1.activity.setTitle(this.this$1.activity.getString(R.string.mouse_macro_edit) + ((this.this$1.activity.mouseConfig.lockState == 1) ? "🔒" : ""));
        this.this$1.activity.listView.getAdapter().notifyDataSetChanged();
        this.this$1.activity.hasChanges = true;
        MouseMacroActivity.openEditor(this.this$1.activity);
    }
}
