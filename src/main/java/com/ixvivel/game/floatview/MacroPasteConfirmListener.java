/*
 * Applies the pasted macro when OK is pressed in the paste dialog. It parses owner.macroText
 * against owner.macroCode with MacroBuilder.parseMacro. If that gives any shapes, the stored items
 * are replaced with them, the count label is updated and a success toast appears. If the parse
 * gives no shapes, the stored items and the label are left as they are and no toast is shown.
 */
package com.ixvivel.game.floatview;

import android.content.DialogInterface;

import com.miracletek.game.R;

import java.util.ArrayList;

import app.floatview.OverlayManager;
import app.floatview.MacroBuilder;
import app.floatview.ShapeItem;

public final class MacroPasteConfirmListener implements DialogInterface.OnClickListener {
    public final MacroPasteDialogListener owner;

    public MacroPasteConfirmListener(MacroPasteDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MacroPropertyView conn = owner.bleConnection;
        final ArrayList<ShapeItem> shapes = MacroBuilder.parseMacro(owner.macroCode, owner.macroText);
        if (!shapes.isEmpty()) {
            // A non-null macroConfig is the target. The device state is used only when macroConfig
            // is null.
            if (conn.macroConfig != null) {
                // Clearing first makes the paste replace the items instead of adding to them. Null
                // shapes are skipped, so the count can be lower than shapes.size().
                conn.macroConfig.clearItems();
                for (int i = 0; i < shapes.size(); ++i) {
                    final ShapeItem shape = shapes.get(i);
                    if (shape != null) {
                        conn.macroConfig.addItem(shape);
                    }
                }
                // The label is the item count followed by the property_setting_count string. For
                // example, 3 items gives "3" plus that suffix.
                conn.macroCountView.setText(String.valueOf(conn.macroConfig.getItemCount()) + (conn.context.getResources().getString(R.string.property_setting_count)));
            } else {
                // Without a macroConfig the shapes go to appState.deviceState instead, under the same
                // replace-and-skip rules.
                conn.appState.deviceState.clearItems();
                for (int i = 0; i < shapes.size(); ++i) {
                    final ShapeItem shape = shapes.get(i);
                    if (shape != null) {
                        conn.appState.deviceState.addItem(shape);
                    }
                }
                conn.macroCountView.setText(String.valueOf(conn.appState.deviceState.getItemCount()) + (conn.context.getResources().getString(R.string.property_setting_count)));
            }
            OverlayManager.miniInfoView().showToast(conn.context, conn.context.getResources().getString(R.string.apply_success), true);
        }
    }
}
