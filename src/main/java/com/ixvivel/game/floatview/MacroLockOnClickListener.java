/*
 * Handles the macro lock button of the property view, using the same ordered guards as the unlock
 * button. A visible stopKeyGrid blocks it, an empty macro list gives a toast, and locked equal to
 * 1 shows a warning dialog instead. Otherwise setMacroLock(true, true) is called.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;

import app.floatview.OverlayManager;

/**
 * Lock on Macro editor.
 */
public final class MacroLockOnClickListener implements View.OnClickListener {
    public final MacroPropertyView bleConnection;

    public MacroLockOnClickListener(MacroPropertyView bleConnection) {
        this.bleConnection = bleConnection;
    }

    @Override
    public final void onClick(View v) {
        // 0 is View.VISIBLE, so nothing happens while that grid is on screen.
        if (bleConnection.stopKeyGrid.getVisibility() == 0) {
            return;
        }
        if (bleConnection.getMacroCount() == 0) {
            OverlayManager.miniInfoView().showToast(bleConnection.context, bleConnection.context.getResources().getString(R.string.property_setting_marco_min_hint), true);
            return;
        }
        // The warning's OK has no listener, so it only closes the dialog and does not call
        // setMacroLock.
        if (bleConnection.appState.deviceState.locked == 1) {
            AlertDialog dialog = new AlertDialog.Builder(bleConnection.context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.macro_locked_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            Window window = dialog.getWindow();
            if (window != null) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(window);
            }
            // Buttons can be recolored only after show(), which is why this is done in an
            // OnShowListener.
            dialog.setOnShowListener(new MacroLockWarningColorListener(this, dialog));
            dialog.show();
            OverlayManager.miniInfoView().refresh();
            return;
        }
        OverlayManager.miniInfoView().setMacroLock(true, true);
    }
}
