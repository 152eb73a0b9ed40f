/*
 * Checkbox listener that copies every checked-state change into the owner's showDetectorStatus
 * flag, keeping no state besides the owner reference.
 */
package app.floatview;

import android.widget.CompoundButton;

public final class CheckEighthListener implements CompoundButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public CheckEighthListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        owner.showDetectorStatus = z;
    }
}
