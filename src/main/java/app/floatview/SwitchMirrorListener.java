/*
 * Switch listener that copies every checked-state change into the owner's detectMode2 flag,
 * keeping no state besides the owner reference.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchMirrorListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;

    public SwitchMirrorListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.detectMode2 = isChecked;
    }
}
