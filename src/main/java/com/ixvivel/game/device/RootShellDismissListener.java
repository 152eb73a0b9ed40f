package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.RootShell;

public final class RootShellDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The root shell step runs before the dialog closes.
        RootShell.getInstance().runAsRoot();
        dialogInterface.dismiss();
    }
}
