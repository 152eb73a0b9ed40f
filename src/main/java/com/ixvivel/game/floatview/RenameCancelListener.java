/*
 * Runs when the rename dialog is cancelled. It removes focus from the name field and hides the
 * soft keyboard using the field's window token; the weapon is left unchanged.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class RenameCancelListener implements DialogInterface.OnClickListener {
    public final RenameClickListener renameListener;
    public final EditText editText;

    public RenameCancelListener(RenameClickListener renameListener, EditText editText) {
        this.renameListener = renameListener;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The hide request is tied to the window that holds the edit field, through its token.
        editText.clearFocus();
        ((InputMethodManager) renameListener.adapter.selectView.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
