/*
 * Copies the switch state into the pending crosshairsAuto flag, which is written to the global
 * "crosshairs_auto" preference only when settings are saved.
 */
package app.floatview;

import com.suke.widget.SwitchButton;

public final class CrosshairsAutoListener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener outer;

    public CrosshairsAutoListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isOn) {
        outer.crosshairsAuto = isOn;
    }
}
