/*
 * Keeps the marker adjust factor as an integer in hundredths. onValueChanged stores the raw value,
 * and formatValue shows the stored factor divided by 100, so 125 shows as 1.25.
 */
package app.floatview;

public final class ScaleHundredListener implements SeekBarRow.ValueListener {
    public final DetectSettingsClickListener outer;

    public ScaleHundredListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public String formatValue(int raw) {
        return String.valueOf(outer.markerAdjustFactor / 100.0f);
    }

    @Override public void onValueChanged(int newValue, int any) {
        outer.markerAdjustFactor = newValue;
    }
}
