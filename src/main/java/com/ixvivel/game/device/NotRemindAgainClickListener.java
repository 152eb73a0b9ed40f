/*
 * Handles the not-remind-again button of the notice dialog: it dismisses the dialog, stores false
 * under the notice preference key, and then refreshes the fragment's state controller.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class NotRemindAgainClickListener implements DialogInterface.OnClickListener {
    public final ShowNoticeDialogTask task;

    public NotRemindAgainClickListener(ShowNoticeDialogTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        app.ui.ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "miui_notice", false);
        task.connection.stateController.refresh();
    }
}
