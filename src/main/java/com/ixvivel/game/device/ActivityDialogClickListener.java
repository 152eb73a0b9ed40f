/*
 * Dialog button listener that ignores which button was pressed and dispatches on its own which
 * code instead: 0 calls MouseMacroActivity's confirm handler, and any other value calls
 * MouseSettingsActivity's add-config handler, each with the activity cast to that type.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.BaseActivity;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final int which;
    public final BaseActivity activity;

    public ActivityDialogClickListener(BaseActivity baseActivity, int i) {
        this.which = i;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (which) {
            case 0:
                MouseMacroActivity.onConfirmDialog((MouseMacroActivity) activity);
                break;
            default:
                MouseSettingsActivity.onAddConfigDialog((MouseSettingsActivity) activity);
                break;
        }
    }
}
