/*
 * Deletes from the end of the paste dialog's macro text and shows the result in the dialog's text
 * view. A trailing brace-wrapped anchor is cut as one unit instead of character by character.
 */
package com.ixvivel.game.floatview;

import android.view.View;
import android.widget.TextView;

public final class MacroBackspaceListener implements View.OnClickListener {
    public final MacroPasteDialogListener owner;
    public final TextView textView;

    public MacroBackspaceListener(MacroPasteDialogListener owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        if (!owner.macroText.isEmpty()) {
            if (owner.macroText.endsWith("}")) {
                // Cut a trailing {...} anchor back to its opening brace
                int positionMinus;
                // The scan also stops at index 0, so text that ends in '}' and has no '{' is cut
                // to an empty string.
                for (positionMinus = owner.macroText.length() - 1;
                     owner.macroText.charAt(positionMinus) != '{' && positionMinus != 0; positionMinus--) {
                }
                owner.macroText = owner.macroText.substring(0, positionMinus);
            }
            if (!owner.macroText.isEmpty()) {
                owner.macroText = owner.macroText.substring(0, owner.macroText.length() - 1);
            }
        }
        // Runs even when the text was already empty, so the view always matches owner.macroText.
        this.textView.setText(owner.macroText);
    }

}
