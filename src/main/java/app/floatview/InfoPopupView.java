package app.floatview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small popup above (or below) the pressed key of the mapping editor. It shows the key's label
 * and its description.
 */
public final class InfoPopupView extends LinearLayout {
    public final TextView textView;

    public InfoPopupView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC000000);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(textView);
    }

    public void setInfo(String text) {
        textView.setText(text);
    }
}
