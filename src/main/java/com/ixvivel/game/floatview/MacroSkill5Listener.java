/*
 * Appends the key name at index 4 of owner.macroCode to the shared paste text and redisplays it.
 * This matches the fifth anchor button, which is labelled with anchorLabel index 4.
 */
package com.ixvivel.game.floatview;

import android.view.View;
import android.widget.TextView;

import app.floatview.MacroBuilder;

public final class MacroSkill5Listener implements View.OnClickListener {
    public final MacroPasteDialogListener owner;
    public final TextView textView;

    public MacroSkill5Listener(MacroPasteDialogListener owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        MacroPasteDialogListener.appendText(this.owner, MacroBuilder.keyName(4, owner.macroCode));
        this.textView.setText(owner.macroText);
    }

}
