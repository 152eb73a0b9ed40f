package app.floatview;

import android.view.View;
import android.widget.EditText;

import androidx.activity.result.DebugUtils;

public final class AppendDigit2ClickListener implements View.OnClickListener {
    public final EditText text;

    public AppendDigit2ClickListener(EditText editText) {
        this.text = editText;
    }

    @Override
    public final void onClick(View view)
    {
        StringBuilder sb = new StringBuilder();
        // A new builder is passed with the digit. The digit buttons differ only in this literal.
        DebugUtils.appendDigit(this.text, sb, "2");
    }
}
