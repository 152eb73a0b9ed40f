package app.floatview;

import android.view.View;
import android.widget.EditText;

/**
 * Empties the EditText given at construction and ignores the clicked view. In the save dialog
 * (SaveConfigView.titleEdit) this empties the title, so SaveClickListener ignores clicks until a
 * non-blank title is entered.
 */
public final class ClearClickListener implements View.OnClickListener
{
    public final EditText input;

    public ClearClickListener(EditText input) {
        this.input = input;
    }

    public ClearClickListener(SaveConfigView saveConfigView) {
        this(saveConfigView.titleEdit);
    }

    @Override
    public void onClick(View view) {
        input.setText("");
    }
}
