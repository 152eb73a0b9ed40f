/*
 * Flips the pending showCrosshairs flag and enables or disables the dependent controls to match
 * it: three SeekBarRow controls and one switch.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class EnabledToggleListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener outer;
    public final SeekBarRow firstRow;
    public final SwitchButton switchButton;
    public final SeekBarRow secondRow;
    public final SeekBarRow thirdRow;

    public EnabledToggleListener(DetectSettingsClickListener outer, SeekBarRow firstRow, SwitchButton switchButton, SeekBarRow secondRow, SeekBarRow thirdRow) {
        this.outer = outer;
        this.firstRow = firstRow;
        this.switchButton = switchButton;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
    }

    @Override public void onCheckedChanged(SwitchButton view, boolean isOn) {
        outer.showCrosshairs = isOn;
        // Reading the flag back from outer keeps all four controls in step with the stored value.
        // While it is off, ChoiceButtonClickListener also ignores colour taps.
        firstRow.enableControls(outer.showCrosshairs);
        switchButton.setEnabled(outer.showCrosshairs);
        secondRow.enableControls(outer.showCrosshairs);
        thirdRow.enableControls(outer.showCrosshairs);
    }
}
