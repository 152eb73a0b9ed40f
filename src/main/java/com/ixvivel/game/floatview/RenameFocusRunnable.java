/*
 * Gives the rename field focus once the dialog is up. When screenHeightOriented is greater than
 * getDisplayWidth, it also asks the input method manager to show the keyboard; otherwise it only
 * requests focus.
 */
package com.ixvivel.game.floatview;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvivel.game.device.DeviceInfo;

public final class RenameFocusRunnable implements Runnable {
    public final RenameClickListener renameListener;
    public final DeviceInfo deviceInfo;
    public final EditText editText;

    public RenameFocusRunnable(RenameClickListener renameListener, DeviceInfo deviceInfo, EditText editText) {
        this.renameListener = renameListener;
        this.deviceInfo = deviceInfo;
        this.editText = editText;
    }

    @Override
    public void run() {
        if (deviceInfo.screenHeightOriented() > deviceInfo.getDisplayWidth()) {
            InputMethodManager imm = (InputMethodManager) renameListener.adapter.selectView.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the input method service is unavailable in this branch, focus is not requested
            // either.
            if (imm != null) {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        } else {
            editText.requestFocus();
        }
    }
}
