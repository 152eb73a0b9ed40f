/*
 * Dialog button listener that takes focus off an edit field and asks the input method service to
 * hide the soft keyboard attached to that field's window; the dialog and the button index are
 * ignored.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvivel.game.about.MyPrivateActivity;

public final class HideKeyboardClick implements DialogInterface.OnClickListener {

    public final MyPrivateActivity activity;
    public final EditText input;

    public HideKeyboardClick(final MyPrivateActivity activity, final EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final EditText input = this.input;
        // Focus is cleared first, then the field's window token tells the service which window's
        // keyboard to close; flag 0 means no extra hide conditions.
        input.clearFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
