/*
 * Confirms an item choice from a dialog. It turns input mode off on the activity held by the
 * ConfigSelectListener, then selects the item at the stored position.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ItemSelectDialogListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.ConfigSelectListener listener;
    public final int position;

    public ItemSelectDialogListener(MouseSettingsActivity.ConfigSelectListener configSelectListener, int position) {
        this.listener = configSelectListener;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MouseSettingsActivity.ConfigSelectListener configSelectListener = this.listener;
        // Input mode is switched off before selectItem runs, so the selection happens outside
        // input mode.
        configSelectListener.activity.setInputMode(false, false);
        MouseSettingsActivity.selectItem(configSelectListener.activity, this.position);
    }
}
