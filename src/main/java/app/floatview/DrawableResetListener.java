/*
 * Sets the panel's mouseSpeedType to 1 when clicked and swaps the left compound drawables of two
 * text views, giving the title the enabled icon and the value view the disabled one.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class DrawableResetListener implements View.OnClickListener {

    public final MacroPropertyPanel ownerPanel;
    public final TextView titleView;
    public final Drawable enabledDrawable;
    public final TextView valueView;
    public final Drawable disabledDrawable;

    public DrawableResetListener(MacroPropertyPanel panel, TextView title, Drawable enabled, TextView value, Drawable disabled) {
        this.ownerPanel = panel;
        this.titleView = title;
        this.enabledDrawable = enabled;
        this.valueView = value;
        this.disabledDrawable = disabled;
    }

    @Override
    public void onClick(View v) {
        // Acts only when the type is not already 1, so repeated clicks redraw nothing and leave
        // the state unchanged.
        if (ownerPanel.state.deviceState.mouseSpeedType != 1) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(enabledDrawable, null, null, null);
            valueView.setCompoundDrawablesWithIntrinsicBounds(disabledDrawable, null, null, null);
            ownerPanel.state.deviceState.mouseSpeedType = 1;
        }
    }
}
