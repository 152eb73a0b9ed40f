/*
 * Switch listener that copies its checked state into the owner's sightChooser flag and passes the
 * same state to enableControls on the SeekBarRow it holds.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class SwitchNotifyListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;
    private final SeekBarRow seekBar;

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        DetectSettingsClickListener owner = this.owner;
        owner.sightChooser = isChecked;
        // The flag is written first, so it already holds the new state when the row's controls are
        // switched.
        seekBar.enableControls(isChecked);
    }

    public SwitchNotifyListener(DetectSettingsClickListener owner, SeekBarRow seekBar) {
        this.owner = owner;
        this.seekBar = seekBar;
    }
}
