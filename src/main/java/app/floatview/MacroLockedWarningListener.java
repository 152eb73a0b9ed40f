package app.floatview;

import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ub5u3bcH_2;

/**
 * Click handler that passes its EditText, a fresh builder and the fixed tag "5" to ub5u3bcH_2.μΡ.
 */
public final class MacroLockedWarningListener implements View.OnClickListener
{
    public final EditText input;

    public MacroLockedWarningListener(EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        StringBuilder stringBuilder = new StringBuilder();
        ub5u3bcH_2.μΡ(input, stringBuilder, "5");
    }
}
