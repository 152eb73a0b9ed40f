/*
 * Paints the positive, negative and neutral buttons of one AlertDialog in the app's accent color.
 * It does this from onShow because AlertDialog.getButton only hands back the buttons once the
 * dialog has been created and shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

public final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {
    public final MouseSettingsActivity activity;
    public final AlertDialog dialog;

    public ButtonColorOnShowListener(MouseSettingsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface ignored) {
        // The color resource is resolved through the activity field of the given
        // MouseSettingsActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.activity.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.activity.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.activity.getResources().getColor(R.color.colorAccent));
    }
}
