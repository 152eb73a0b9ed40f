/*
 * Runs when the user confirms importing a config from the list. It resolves the chosen row to a
 * GameConfig.Config and refuses a locked config whose bound device is not usable. Otherwise it
 * parses the config data into MouseConfig items and stores them through DbManager under the device
 * picked in the fragment's selector. It reads the row position and adapter through the
 * ConfirmImportClickListener that built its dialog, and it closes the config editor on every path.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.floatview.DbManager;
import app.floatview.MacroItem;

public final class ApplyConfigClickListener implements DialogInterface.OnClickListener {
    public final ConfirmImportClickListener confirmListener;

    public ApplyConfigClickListener(ConfirmImportClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceSettingsFragment.ConfigEditor editor;
        DeviceSettingsFragment connection;
        ConfirmImportClickListener confirmListener = this.confirmListener;
        editor = confirmListener.adapter.fragment.configEditor;
        // A null config array, or a position at or past the item count, skips straight to closing
        // the editor with no toast.
        if (editor.adapter.configs != null && confirmListener.position < editor.adapter.getItemCount()) {
            DeviceSettingsFragment.ConfigListAdapter adapter = editor.adapter;
            connection = adapter.fragment;
            // header rows come before the configs in the list
            GameConfig.Config config = adapter.configs[confirmListener.position -
                    (adapter.pairs == null ? 0 : adapter.pairs.size())];
            // The bound device is checked only when the config is locked (locked == 1) and has a
            // non-empty bound address; other configs go straight to parsing.
            if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
                Device device = Device.getInstance();
                Device.DeviceEntry entry = device.findEntryByAddress(config.boundAddress);
                // The import is refused when no entry has that address, when the entry is not in
                // the connected state, or when it is flagged unbound; the warning has only a
                // cancel button and nothing is written.
                if (entry == null || !device.isStateConnected(entry.id) || entry.unbound) {
                    new AlertDialog.Builder(connection.context)
                            .setTitle(R.string.apply_with_bound_address_warning)
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    editor.close();
                    return;
                }
            }
            Toast toast;
            ArrayList<MouseConfig> keyItems;
            // A null result from parseConfig counts as a failure, just like missing data, so both
            // cases show the error toast.
            if (config.data != null && (keyItems = GameConfig.parseConfig(config.data)) != null) {
                Device device = Device.getInstance();
                DbManager manager = DbManager.getInstance();
                int index = connection.deviceSelector.getSelectedId();
                // The ID returned by insertConfig is narrowed to int and used below as the index
                // that every saved key item is filed under.
                long id = manager.insertConfig(device.getEntryName(index),
                        "MOUSE_GAME_PACKAGE_NAME",
                        config.name, config.locked, config.boundAddress, config.icon);

                MacroItem macroItem = new MacroItem();
                macroItem.key = "MOUSE_GAME_PACKAGE_NAME";
                macroItem.index = (int) id;
                // The same MacroItem object is reused: each parsed item is passed to setPosition
                // and then saved, giving one saveKeyInfo call per MouseConfig.
                for (MouseConfig item : keyItems) {
                    macroItem.setPosition(item);
                    manager.saveKeyInfo(macroItem);
                }

                // The lock flag is read back from the database for the new ID rather than taken
                // from config, and a value of 1 adds a warning dialog on top of the success toast.
                if (manager.locked((int) id) == 1) {
                    new AlertDialog.Builder(connection.context)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.config_locked_warning)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }
                toast = ToastHelper.makeSuccessToast(connection.context, connection.getString(R.string.apply_success), true);
            } else {
                toast = ToastHelper.makeErrorToast(connection.context, connection.getString(R.string.apply_fail), true);
            }
            // Both the success and the error toast are pinned to the top edge of the screen.
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }

        editor.close();
    }
}
