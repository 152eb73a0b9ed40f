/*
 * Opens a rename dialog for one weapon row. The edit field starts with the current name fully
 * selected. OK goes to RenameOkListener and Cancel to RenameCancelListener, and both share the
 * field. After the dialog is shown, a posted RenameFocusRunnable moves focus to the field.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.input.api.WeaponConfig;

import app.floatview.OverlayManager;

public final class RenameClickListener implements View.OnClickListener {
    public final SelectWeaponView.WeaponAdapter adapter;
    public final WeaponConfig.WeaponInfo info;

    public RenameClickListener(SelectWeaponView.WeaponAdapter adapter, WeaponConfig.WeaponInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Rows holding a null weapon are ignored.
        if (info != null) {
            AlertDialog dialog;
            View contentView = LayoutInflater.from(adapter.selectView.context).inflate(R.layout.edittext, null);
            final EditText editText = contentView.findViewById(R.id.editText);

            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.selectView.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(R.string.weapon_rename)
                    .setPositiveButton(android.R.string.ok, new RenameOkListener(this, editText))
                    .setNegativeButton(android.R.string.cancel, new RenameCancelListener(this, editText))
                    .setCancelable(false);

            dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                // The padding is 50 left, 25 top, 50 right and 0 bottom, in pixels. The content
                // view is set after create and before show.
                dialog.setView(contentView, 50, 25, 50, 0);
            }

            editText.setText(info.name);
            // Selecting from 0 to the name's length highlights the whole name, so typing replaces
            // it.
            editText.setSelection(0, info.name.length());
            editText.setTextColor(adapter.selectView.context.getResources().getColor(R.color.colorTextTertiary));

            dialog.show();

            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // Posting defers the focus step to a later turn of the main thread, after show has put
            // the field on screen.
            contentView.post(new RenameFocusRunnable(this, deviceInfo, editText));

            OverlayManager.getInstance().refresh();
        }
    }
}
