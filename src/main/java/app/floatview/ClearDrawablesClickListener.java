/*
 * Resets the panel's mouse speed type to 0 on click and puts back the two left-hand label icons
 * that were passed in at construction.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ClearDrawablesClickListener implements View.OnClickListener {
    public final TextView firstLabel;
    public final Drawable firstIcon;
    public final TextView secondLabel;
    public final Drawable secondIcon;
    public final MacroPropertyPanel owner;

    public ClearDrawablesClickListener(MacroPropertyPanel floatMappingView, TextView textView, Drawable drawable, TextView textView2, Drawable drawable2) {
        this.owner = floatMappingView;
        this.firstLabel = textView;
        this.firstIcon = drawable;
        this.secondLabel = textView2;
        this.secondIcon = drawable2;
    }

    @Override
    public final void onClick(View view) {
        // A type that is already 0 skips the whole block, so repeated clicks change neither icons
        // nor state; each setCompoundDrawablesWithIntrinsicBounds call puts its icon on the left
        // at its own size and clears the other three sides.
        if (this.owner.state.deviceState.mouseSpeedType != 0) {
            this.firstLabel.setCompoundDrawablesWithIntrinsicBounds(this.firstIcon, null, null, null);
            this.secondLabel.setCompoundDrawablesWithIntrinsicBounds(this.secondIcon, null, null, null);
            this.owner.state.deviceState.mouseSpeedType = 0;
        }
    }
}
