/*
 * Asks for confirmation before deleting the weapon of one row. The positive button runs
 * DeleteWeaponConfirmListener, which reads the adapter and weapon kept in this listener.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.input.api.WeaponConfig;

public final class DeleteWeaponClickListener implements View.OnClickListener {
    public final SelectWeaponView.WeaponAdapter adapter;
    public final WeaponConfig.WeaponInfo info;

    public DeleteWeaponClickListener(SelectWeaponView.WeaponAdapter adapter, WeaponConfig.WeaponInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        // The weapon is captured when the row is bound, so the dialog deletes that weapon even if
        // the list is redrawn while the dialog is open.
        AlertDialog dialog = new AlertDialog.Builder(adapter.selectView.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.delete_weapon_warning)
                .setPositiveButton(R.string.delete_config, new DeleteWeaponConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The window is passed to DebugUtils.setOverlayWindowType only when getWindow returns one.
        Window window = dialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }

        dialog.show();
    }
}
