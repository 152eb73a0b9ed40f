/*
 * Shows the view while the button is checked and sets it GONE while unchecked, so it then takes no
 * layout space.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;

public final class ViewVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    public final View view;

    public ViewVisibilityListener(final View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
