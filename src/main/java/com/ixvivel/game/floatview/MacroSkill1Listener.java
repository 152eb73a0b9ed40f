/*
 * Appends the key name for index 0 of the owner's macroCode to the paste text and shows the new
 * text. The other five skill listeners differ only in their index.
 */
package com.ixvivel.game.floatview;

import android.view.View;
import android.widget.TextView;

import app.floatview.MacroBuilder;

public final class MacroSkill1Listener implements View.OnClickListener {
    public final MacroPasteDialogListener owner;
    public final TextView textView;

    public MacroSkill1Listener(MacroPasteDialogListener owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        MacroPasteDialogListener.appendText(owner, MacroBuilder.keyName(0, owner.macroCode));
        // appendText changes only the owner's field, so the view has to be refreshed from it here.
        textView.setText(owner.macroText);
    }

}
