package app.floatview;

import android.view.View;
import android.widget.EditText;

/**
 * Empties the EditText given at construction and ignores the clicked view.
 */
public final class ClearClickListener implements View.OnClickListener
{
    public final EditText input;

    public ClearClickListener(EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        input.setText("");
    }
}
