/*
 * Runnable that focuses a text field and, when the oriented screen height exceeds the display
 * width, also asks the input method to show the soft keyboard; otherwise only focus is requested.
 */
package app.floatview;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvivel.game.device.DeviceInfo;

public final class InputFocusRunnable implements Runnable {
    public final FloatViewReceiver receiver;
    public final DeviceInfo deviceInfo;
    public final EditText text;

    public InputFocusRunnable(FloatViewReceiver receiver, DeviceInfo deviceInfo, EditText text) {
        super();
        this.receiver = receiver;
        this.deviceInfo = deviceInfo;
        this.text = text;
    }

    @Override
    public final void run() {
        if (deviceInfo.screenHeightOriented() > deviceInfo.getDisplayWidth()) {
            InputMethodManager imm = (InputMethodManager) receiver.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the service is unavailable nothing happens, not even the focus request.
            if (imm != null) {
                text.requestFocus();
                imm.showSoftInput(text, 0);
            }
        } else {
            text.requestFocus();
        }
    }
}
