/*
 * Fills the paste dialog's text from the clipboard when the dialog appears. Only the text of the
 * first clip item is read. Text that parses to no shapes is replaced by an empty string before it
 * is shown.
 */
package com.ixvivel.game.floatview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.TextView;

import app.floatview.MacroBuilder;

public final class MacroPasteShowListener implements DialogInterface.OnShowListener {
    public final MacroPasteDialogListener owner;
    public final TextView textView;

    public MacroPasteShowListener(MacroPasteDialogListener owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // "clipboard" is Context.CLIPBOARD_SERVICE. Each level of the clipboard data is checked
        // for null before it is used.
        ClipboardManager clipboardManager = (ClipboardManager) owner.bleConnection.context.getSystemService("clipboard");
        if (clipboardManager != null) {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                ClipData.Item firstItem = primaryClip.getItemAt(0);
                if (firstItem != null) {
                    CharSequence text = firstItem.getText();
                    if (text != null) {
                        owner.macroText = text.toString();
                        // The check parses against GameConfig's currentName, so unrelated
                        // clipboard text opens the dialog empty.
                        if (MacroBuilder.parseMacro(GameConfig.getInstance().currentName, owner.macroText).isEmpty()) {
                            owner.macroText = "";
                        }
                        textView.setText(owner.macroText);
                    }
                }
            }
        }
        // Makes sure macroText is non-null after show, so appendText always adds to a real string.
        if (owner.macroText == null) {
            owner.macroText = "";
        }
    }
}
