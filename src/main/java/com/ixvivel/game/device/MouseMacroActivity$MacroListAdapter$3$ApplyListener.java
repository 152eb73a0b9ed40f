package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.floatview.ShapeItem;
import app.ui.ToastHelper;

/**
 * Loads the chosen macro into the activity's config and replaces all current actions. A locked
 * macro with a bound address is applied only while that device is connected.
 */
public final class MouseMacroActivity$MacroListAdapter$3$ApplyListener implements DialogInterface.OnClickListener {
    public final MouseMacroActivity$MacroListAdapter$3 this$1;

    public MouseMacroActivity$MacroListAdapter$3$ApplyListener(MouseMacroActivity$MacroListAdapter$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onClick(DialogInterface dlg, int m) {
        MouseConfig config;
        MouseMacroActivity.MacroListAdapter adapter = this.this$1.adapter;
        MouseMacroActivity macroActivity = adapter.activity;
        // A locked macro bound to a device may only be applied while that device is connected.
        if (this.this$1.val$macro.locked == 1 && !TextUtils.isEmpty(this.this$1.val$macro.boundAddress)) {
            Device device = Device.getInstance();
            Device.DeviceEntry entry = device.findEntryByAddress(this.this$1.val$macro.boundAddress);
            // Applying is refused when the bound device is unknown, not connected or marked
            // unstable. The warning has only a dismiss button and nothing is changed.
            if (entry == null || !device.isStateConnected(entry.state) || entry.unstable) {
                AlertDialog alertDialog = new AlertDialog.Builder(macroActivity, 4).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(17039360, null).create();
                Window window = alertDialog.getWindow();
                if (window != null) {
                    window.clearFlags(2);
                }
                alertDialog.setOnShowListener(new DialogButtonColorListener(macroActivity, alertDialog));
                alertDialog.show();
                return;
            }
        }
        // An error toast is shown instead when the macro has no data, its text does not parse, or
        // it holds no actions. The current list stays untouched in that case.
        if (!(this.this$1.val$macro.data == null || (config = GameConfig.parseEntryFromText(this.this$1.val$macro.data, this.this$1.val$macro.style)) == null || config.items == null || config.items.size() <= 0)) {
            ArrayList<ShapeItem> shapeItembox = config.items;
            macroActivity.mouseConfig.clearItems();
            // The list stays unlocked while actions are replaced. The macro's own lock value is
            // applied only after all items are added.
            macroActivity.mouseConfig.lockState = 0;
            macroActivity.mouseConfig.type = 2;
            macroActivity.mouseConfig.footer = config.footer;
            for (int i = 0; i < shapeItembox.size(); i++) {
                ShapeItem shapeItem = shapeItembox.get(i);
                // Null entries are skipped, so the result can hold fewer actions than the parsed
                // list.
                if (shapeItem != null) {
                    macroActivity.mouseConfig.addItem(shapeItem);
                }
            }
            macroActivity.mouseConfig.lockState = this.this$1.val$macro.locked;
            macroActivity.setTitle(macroActivity.getString(R.string.mouse_macro_edit) + (macroActivity.mouseConfig.lockState == 1 ? "🔒" : ""));
            macroActivity.listView.getAdapter().notifyDataSetChanged();
            macroActivity.hasChanges = true;
            // A locked macro also gets a warning dialog on top of the success toast.
            if (macroActivity.mouseConfig.lockState == 1) {
                new AlertDialog.Builder(macroActivity).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning).setPositiveButton(17039370, null).create().show();
            }
            Toast toast = ToastHelper.makeToast(macroActivity, macroActivity.getString(R.string.apply_success), true);
            toast.setGravity(48, 0, 0);
            toast.show();
            // The macro list dialog closes only on success. On failure it stays open for another
            // choice.
            adapter.dialog.dismiss();
            return;
        }
        Toast toast2 = ToastHelper.makeErrorToast(macroActivity, macroActivity.getString(R.string.apply_fail), true);
        toast2.setGravity(48, 0, 0);
        toast2.show();
    }
}
