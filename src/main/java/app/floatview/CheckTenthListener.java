/*
 * Checkbox listener that copies every checked-state change into the owner's showFps flag, keeping
 * no state besides the owner reference.
 */
package app.floatview;

import android.widget.CompoundButton;

public final class CheckTenthListener implements CompoundButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public CheckTenthListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        owner.showFps = z;
    }
}
