package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Negative button of that prompt. It keeps the existing actions and opens the editor anyway.
 */
public final class MouseMacroActivity$3$CancelListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity$3 this$1;

    public MouseMacroActivity$3$CancelListener(MouseMacroActivity$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onClick(DialogInterface param1DialogInterface, int param1Int) {
        MouseMacroActivity.openEditor(this.this$1.activity);
    }
}
