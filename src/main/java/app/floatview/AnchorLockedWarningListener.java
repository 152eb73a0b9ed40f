package app.floatview;

import android.view.View;
import android.widget.EditText;

import androidx.activity.result.DebugUtils;

/**
 * Click handler that passes its EditText, a fresh builder and the fixed tag "7" to DebugUtils.appendDigit.
 */
public final class AnchorLockedWarningListener implements View.OnClickListener
{
    public final EditText input;

    public AnchorLockedWarningListener(EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        StringBuilder stringBuilder = new StringBuilder();
        DebugUtils.appendDigit(input, stringBuilder, "7");
    }
}
