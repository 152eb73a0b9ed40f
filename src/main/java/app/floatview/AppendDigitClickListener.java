package app.floatview;

import android.view.View;
import android.widget.EditText;

import androidx.activity.result.DebugUtils;

/**
 * One key of a digit keypad (the pairing-code and port pads of the activation guide): passes its
 * EditText, a fresh builder and its digit to DebugUtils.appendDigit. A new builder is made on each
 * click, so nothing carries over between clicks.
 */
public final class AppendDigitClickListener implements View.OnClickListener {
    public final EditText input;
    public final String digit;

    public AppendDigitClickListener(EditText input, String digit) {
        this.input = input;
        this.digit = digit;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        DebugUtils.appendDigit(input, sb, digit);
    }
}
