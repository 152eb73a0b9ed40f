package app.floatview;

import android.view.View;
import android.widget.TextView;

/**
 * The guide's fold/unfold button: hides the foldable area when shown and shows it when hidden; the
 * button is marked selected while the area is folded.
 */
public final class VisibilityToggleListener implements View.OnClickListener {
    public final View area;
    public final TextView button;

    public VisibilityToggleListener(View area, TextView button) {
        this.area = area;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        boolean fold = area.getVisibility() == View.VISIBLE;
        area.setVisibility(fold ? View.GONE : View.VISIBLE);
        button.setSelected(fold);
    }
}
