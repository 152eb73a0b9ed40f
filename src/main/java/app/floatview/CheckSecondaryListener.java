/*
 * Checkbox listener that copies every checked-state change into the owner's showFigureStatus flag,
 * keeping no state besides the owner reference.
 */
package app.floatview;

import android.widget.CompoundButton;

public final class CheckSecondaryListener implements CompoundButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public CheckSecondaryListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        owner.showFigureStatus = z;
    }
}
