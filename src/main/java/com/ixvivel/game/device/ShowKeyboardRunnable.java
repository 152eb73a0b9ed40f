/*
 * Focuses an EditText and, when DeviceInfo reports the oriented screen height as larger than the
 * display width, also opens the soft keyboard for it. The target is cast by mode: mode 0 expects
 * the MouseSettingsActivity as the context for the input service. Any other mode expects a
 * ModeItemHolder, whose adapter's context is used instead.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final DeviceInfo adapter;
    public final int mode;
    public final Object target;
    public final EditText view;

    public ShowKeyboardRunnable(Object target, DeviceInfo deviceInfo, EditText editText, int mode) {
        this.mode = mode;
        this.target = target;
        this.adapter = deviceInfo;
        this.view = editText;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // ToolbarSaveAsClickListener posts this with mode 0 after showing its dialog, so
                // the field is already attached when focus is requested.
                Context context = (MouseSettingsActivity) target;
                if (adapter.screenHeightOriented() > adapter.getDisplayWidth()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                    // If the input service is unavailable, the method returns without even
                    // requesting focus.
                    if (inputMethodManager != null) {
                        view.requestFocus();
                        inputMethodManager.showSoftInput(view, 0);
                        return;
                    }
                    return;
                }
                // When the height does not exceed the width, the field only gets focus and no
                // keyboard is requested.
                view.requestFocus();
                return;
            default:
                MouseSettingsActivity.ModeAdapter.ModeItemHolder modeItemHolder = (MouseSettingsActivity.ModeAdapter.ModeItemHolder) target;
                if (adapter.screenHeightOriented() > adapter.getDisplayWidth()) {
                    InputMethodManager inputMethodManager2 = (InputMethodManager) modeItemHolder.adapter.context.getSystemService("input_method");
                    // As in mode 0, a missing input service means focus is not requested either.
                    if (inputMethodManager2 != null) {
                        view.requestFocus();
                        inputMethodManager2.showSoftInput(view, 0);
                        return;
                    }
                    return;
                }
                view.requestFocus();
                return;
        }
    }
}
