/*
 * Builds and shows the macro paste dialog and holds the text being edited in macroText. Six anchor
 * buttons, labelled by MacroBuilder.anchorLabel for indexes 0 to 5, each append the matching key
 * name through a MacroSkillNListener. A backspace button trims the text. All of them share this
 * object's macroText and the dialog's message view. On show, MacroPasteShowListener fills
 * macroText from the clipboard, and OK passes the text to MacroPasteConfirmListener to be parsed
 * and applied.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miracletek.game.R;

import app.floatview.OverlayManager;
import app.floatview.MacroBuilder;

/**
 * Macro Paste text.
 */
public final class MacroPasteDialogListener implements View.OnClickListener {
    public final MacroPropertyView bleConnection;

    /**
     * The key set given to MacroBuilder for labels, key names and parsing. It is fixed for the
     * life of this listener.
     */
    public final String macroCode;
    /**
     * The text being edited. It is null until the dialog is first shown, when
     * MacroPasteShowListener sets it to a string.
     */
    public String macroText = null;

    public MacroPasteDialogListener(MacroPropertyView bleConnection, String macroCode) {
        this.bleConnection = bleConnection;
        this.macroCode = macroCode;
    }

    @Override
    public final void onClick(View view) {
        // Cancel has no listener, so it only dismisses the dialog and the stored macros stay
        // unchanged.
        AlertDialog alertDialog = new AlertDialog.Builder(bleConnection.context, 4)
                .setTitle(R.string.macro_anchor_paste)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new MacroPasteConfirmListener(this))
                .create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }
        // A new layout and text view are inflated on each click, so every dialog instance gets its
        // own set of button listeners.
        final View dialogLayout = LayoutInflater.from(bleConnection.context).inflate(R.layout.paste_macro_info, null);
        // Zero spacing on all four sides lets the inflated layout fill the dialog's content area.
        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
        final TextView textView = dialogLayout.findViewById(R.id.message);
        final Button button1 = dialogLayout.findViewById(R.id.btn_skill1);
        // Button n uses index n in both anchorLabel and keyName, so each label matches the text
        // that its listener appends.
        button1.setText(MacroBuilder.anchorLabel(bleConnection.context, 0, macroCode));
        button1.setOnClickListener(new MacroSkill1Listener(this, textView));
        final Button button2 = dialogLayout.findViewById(R.id.btn_skill2);
        button2.setText(MacroBuilder.anchorLabel(bleConnection.context, 1, macroCode));
        button2.setOnClickListener(new MacroSkill2Listener(this, textView));
        final Button button3 = dialogLayout.findViewById(R.id.btn_skill3);
        button3.setText(MacroBuilder.anchorLabel(bleConnection.context, 2, macroCode));
        button3.setOnClickListener(new MacroSkill3Listener(this, textView));
        final Button button4 = dialogLayout.findViewById(R.id.btn_skill4);
        button4.setText(MacroBuilder.anchorLabel(bleConnection.context, 3, macroCode));
        button4.setOnClickListener(new MacroSkill4Listener(this, textView));
        final Button button5 = dialogLayout.findViewById(R.id.btn_skill5);
        button5.setText(MacroBuilder.anchorLabel(bleConnection.context, 4, macroCode));
        button5.setOnClickListener(new MacroSkill5Listener(this, textView));
        final Button button6 = dialogLayout.findViewById(R.id.btn_skill6);
        button6.setText(MacroBuilder.anchorLabel(bleConnection.context, 5, macroCode));
        button6.setOnClickListener(new MacroSkill6Listener(this, textView));
        final View btnBackspace = dialogLayout.findViewById(R.id.btn_backspace);
        btnBackspace.setOnClickListener(new MacroBackspaceListener(this, textView));
        alertDialog.setOnShowListener(new MacroPasteShowListener(this, textView));
        alertDialog.show();
        OverlayManager.miniInfoView().refresh();
    }

    /**
     * The shared append used by the six skill listeners. It concatenates onto macroText, so it
     * relies on the show listener having already made that field non-null.
     */
    public static void appendText(MacroPasteDialogListener owner, String code) {
        owner.macroText += code;
    }

}
