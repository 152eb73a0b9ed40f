/*
 * When the rename dialog appears, this focuses its input field and asks for the soft keyboard. It
 * reaches the activity through the rename listener's holder and adapter.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miracletek.game.R;

public final class InputFocusShowListener
        implements DialogInterface.OnShowListener {

    public final RenameClickListener renameListener;
    public final View dialogView;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        EditText editText = dialogView.findViewById(R.id.input);
        // Focus is requested first because showSoftInput acts on the focused view; the keyboard
        // request is skipped if the service lookup returns null.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) renameListener.holder.adapter.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public InputFocusShowListener(RenameClickListener renameListener, View dialogView) {
        this.renameListener = renameListener;
        this.dialogView = dialogView;
    }
}
