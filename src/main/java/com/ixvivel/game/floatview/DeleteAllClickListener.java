/*
 * Asks for confirmation before removing weapons. It shows a dark-themed dialog whose positive
 * button runs DeleteAllConfirmListener and whose cancel button only closes the dialog.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;

public final class DeleteAllClickListener implements View.OnClickListener {
    public final SelectWeaponView selectView;

    public DeleteAllClickListener(SelectWeaponView selectView) {
        this.selectView = selectView;
    }

    @Override
    public void onClick(View view) {
        AlertDialog dialog = new AlertDialog.Builder(this.selectView.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.delete_all_user_weapon_warning)
                .setPositiveButton(R.string.delete_config, new DeleteAllConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // getWindow can return null. When a window exists, it is passed to
        // DebugUtils.setOverlayWindowType before the dialog is shown.
        Window window = dialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }

        dialog.show();
    }
}
