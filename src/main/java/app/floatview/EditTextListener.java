package app.floatview;

import android.view.View;
import android.widget.EditText;
import androidx.activity.result.DebugUtils;

public final class EditTextListener implements View.OnClickListener {

    public final EditText editText;
    public EditTextListener(EditText et) {
        this.editText = et;
    }

    @Override
    public final void onClick(View v) {

        // A fresh empty builder is made on each click, so nothing carries over between clicks.
        StringBuilder sb = new StringBuilder();
        DebugUtils.appendDigit(editText, sb, "3");
    }
}
