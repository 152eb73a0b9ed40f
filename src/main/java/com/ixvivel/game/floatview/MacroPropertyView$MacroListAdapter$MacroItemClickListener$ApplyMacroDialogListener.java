package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.MappingManager;

import java.util.ArrayList;

import app.floatview.MacroBuilder;
import app.floatview.OverlayManager;
import app.floatview.SettingsGroup;
import app.floatview.ShapeItem;

/**
 * Handles the choice made in the import-type dialog. Item 0 applies the macro's anchored data, and
 * any other item falls through to a plain import.
 */
public final class MacroPropertyView$MacroListAdapter$MacroItemClickListener$ApplyMacroDialogListener implements DialogInterface.OnClickListener {
    public final MacroPropertyView$MacroListAdapter$MacroItemClickListener itemClickListener;

    public MacroPropertyView$MacroListAdapter$MacroItemClickListener$ApplyMacroDialogListener(MacroPropertyView$MacroListAdapter$MacroItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 is the first entry of the items array, the anchor-text option. The cancel button
        // has no listener, so only item 1 reaches the else branch.
        if (which == 0) {
            MacroPropertyView propertyView = this.itemClickListener.adapter.propertyView;
            GameConfig.Macro macro = this.itemClickListener.macro;
            Context context = propertyView.context;
            // A locked macro bound to a device can only be applied while that device is usable
            if (macro.locked == 1 && !TextUtils.isEmpty(macro.boundAddress)) {
                Device device = Device.getInstance();
                Device.DeviceState state = device.findDevice(macro.boundAddress);
                // An unknown, disconnected or disabled device each blocks the apply. The warning
                // is shown instead and the current mapping is left untouched.
                if (state == null || !device.isConnected(state.id) || state.disabled) {
                    AlertDialog warningDialog = new AlertDialog.Builder(context, 4).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).create();
                    Window window = warningDialog.getWindow();
                    if (window != null) {
                        androidx.activity.result.ub5u3bcH_2.μН(window);
                    }
                    warningDialog.setOnShowListener(new BoundAddressWarningShowListener(propertyView, warningDialog));
                    warningDialog.show();
                    OverlayManager.miniInfoView().hide();
                    return;
                }
            }
            String anchored = macro.anchored;
            if (anchored != null) {
                // A null anchored string and an empty built list both end at the apply_fail toast
                // below.
                ArrayList list = MacroBuilder.buildItems(GameConfig.getInstance().currentName, anchored);
                if (list.size() > 0) {
                    SettingsGroup settingsGroup = propertyView.settingsGroup;
                    MappingManager mappingManager = propertyView.mappingManager;
                    int count;
                    // With a settings group open, its contents are replaced; otherwise the items
                    // replace the active mapping. Null entries are skipped, so count can be lower
                    // than list.size().
                    if (settingsGroup != null) {
                        settingsGroup.clear();
                        for (int i = 0; i < list.size(); i++) {
                            ShapeItem item = (ShapeItem) list.get(i);
                            if (item != null) {
                                settingsGroup.add(item);
                            }
                        }
                        count = settingsGroup.getCount();
                    } else {
                        mappingManager.mapping.clearItems();
                        for (int i = 0; i < list.size(); i++) {
                            ShapeItem item = (ShapeItem) list.get(i);
                            if (item != null) {
                                mappingManager.mapping.addItem(item);
                            }
                        }
                        count = mappingManager.mapping.getItemCount();
                    }
                    // The count goes in front of the resource text, so 3 items gives "3" followed
                    // by the property_setting_count string.
                    propertyView.countText.setText(count + context.getResources().getString(R.string.property_setting_count));
                    // The lock flag is copied onto the mapping on both paths, even when the items
                    // went into the settings group.
                    mappingManager.mapping.locked = macro.locked;
                    OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_success), true);
                    if (macro.locked == 1) {
                        AlertDialog lockedDialog = new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning).setPositiveButton(android.R.string.ok, null).create();
                        Window window = lockedDialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.ub5u3bcH_2.μН(window);
                        }
                        lockedDialog.setOnShowListener(new MacroLockedWarningShowListener(propertyView, lockedDialog));
                        lockedDialog.show();
                        OverlayManager.miniInfoView().hide();
                    }
                    // 0 is View.VISIBLE and 8 is View.GONE, so the result view takes the place of
                    // the macro list.
                    propertyView.resultView.setVisibility(0);
                    propertyView.macroListView.setVisibility(8);
                    return;
                }
            }
            OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_fail), true);
        } else {
            MacroPropertyView.importMacro(this.itemClickListener.adapter.propertyView, this.itemClickListener.macro);
        }
    }
}
