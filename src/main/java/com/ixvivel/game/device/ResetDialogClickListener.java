package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.BaseActivity;

/**
 * Type 0 resets macros and needs a MouseMacroActivity owner. Any other type resets settings and
 * needs a MouseSettingsActivity owner. A mismatched owner throws ClassCastException.
 */
public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final BaseActivity owner;

    public ResetDialogClickListener(BaseActivity owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                MouseMacroActivity.resetMacros((MouseMacroActivity) owner);
                break;
            default:
                MouseSettingsActivity.resetSettings((MouseSettingsActivity) owner);
        }
    }
}
