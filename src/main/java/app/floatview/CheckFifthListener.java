/*
 * Checkbox listener that copies every checked-state change into the owner's showBagRegionMode2
 * flag, keeping no state besides the owner reference.
 */
package app.floatview;

import android.widget.CompoundButton;

public final class CheckFifthListener implements CompoundButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public CheckFifthListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        owner.showBagRegionMode2 = z;
    }
}
