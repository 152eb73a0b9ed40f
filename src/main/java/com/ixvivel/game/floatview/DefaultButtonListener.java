/*
 * Handles a click on the assist-adjust reset button by asking for confirmation in a dark dialog.
 * Only OK acts, through DefaultConfirmListener, which gets this listener and from it the same
 * float view.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;

import app.ui.ViewUtils;

public final class DefaultButtonListener implements View.OnClickListener {

    public final AssistAdjustFloatView floatView;

    public DefaultButtonListener(AssistAdjustFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(floatView.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.warning)
                .setMessage(R.string.assist_adjust_default_warning)
                .setPositiveButton(android.R.string.ok, new DefaultConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getWindow can return null, so the overlay window type is only set when a window exists.
        Window window = dialog.getWindow();

        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }
        ViewUtils.showDialog(dialog);
    }
}
