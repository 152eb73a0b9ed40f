/*
 * Runnable that focuses an edit field and, when the screen is taller than the display is wide,
 * also opens the soft keyboard. kind decides how target is cast to reach an activity. Kind 0, and
 * any value other than 1 or 2, treats it as an Activity. Kind 1 reaches it through a
 * ConfigEditor's fragment, and kind 2 through an ActivateCodeListener's editor and fragment. Every
 * branch runs the same size test from DeviceInfo, and a kind that does not match target's real
 * type throws ClassCastException.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.device.MouseSettingsActivity;

/**
 * Focuses the input; when the screen height exceeds the display width it also opens the soft keyboard.
 * {@code kind} selects which listener type {@code target} is.
 */
public final class ShowKeyboardRunnable implements Runnable {

    public final Object target;
    public final DeviceInfo helper;
    public final EditText input;
    public final int kind;

    public ShowKeyboardRunnable(final Object target, final DeviceInfo helper, final EditText input, final int kind) {
        this.kind = kind;
        this.target = target;
        this.helper = helper;
        this.input = input;
    }

    @Override
    public void run() {
        // Held as a plain View because requestFocus and showSoftInput need nothing more specific.
        View input = this.input;
        DeviceInfo helper = this.helper;
        switch (kind) {
            case 0: {
                // The screens that post this with kind 0 (settings, mouse settings) are activities.
                android.app.Activity activity = (android.app.Activity) target;
                // For example, 1920 against 1080 takes the keyboard path, while 1080 against 1920
                // only moves focus.
                if (helper.screenHeightOriented() > helper.getDisplayWidth()) {
                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // If the input method service is null, this branch does nothing, not even
                    // request focus.
                    if (imm != null) {
                        // Focus is requested first so the field is the active input target when
                        // the keyboard is asked for.
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                } else {
                    input.requestFocus();
                }
                break;
            }
            case 1: {
                DeviceSettingsFragment.ConfigEditor listener = (DeviceSettingsFragment.ConfigEditor) target;
                if (helper.screenHeightOriented() > helper.getDisplayWidth()) {
                    InputMethodManager imm = (InputMethodManager)
                            listener.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                } else {
                    input.requestFocus();
                }
                break;
            }
            case 2: {
                DeviceSettingsFragment.ConfigEditor.ActivateCodeListener listener = (DeviceSettingsFragment.ConfigEditor.ActivateCodeListener) target;
                if (helper.screenHeightOriented() > helper.getDisplayWidth()) {
                    InputMethodManager imm = (InputMethodManager)
                            listener.editor.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                } else {
                    input.requestFocus();
                }
                break;
            }
            default: {
                // Every kind other than 0, 1 or 2 lands here and behaves like case 0.
                android.app.Activity activity = (android.app.Activity) target;
                if (helper.screenHeightOriented() > helper.getDisplayWidth()) {
                    int defaultValue = MouseSettingsActivity.defaultValue;
                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                } else {
                    input.requestFocus();
                }
                break;
            }
        }
    }
}
