/*
 * Dialog button handler that drops focus from its text field and hides the soft keyboard, using
 * the input method service from the receiver owner's context, without changing any data.
 */
package app.floatview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class CancelFocusClickListener implements DialogInterface.OnClickListener {

    public final FloatViewReceiver receiver;
    public final EditText text;

    public CancelFocusClickListener(FloatViewReceiver receiver, EditText text) {
        super();
        this.receiver = receiver;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        text.clearFocus();
        InputMethodManager imm = (InputMethodManager) receiver.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the field's window token, so the field must still be attached.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

}
