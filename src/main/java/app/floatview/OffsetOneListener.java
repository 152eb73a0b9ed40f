/*
 * Shifts a zero-based slider position up by one for the vibration intensity, so raw 0 shows and
 * stores 1 and raw 4 stores 5.
 */
package app.floatview;

public final class OffsetOneListener implements SeekBarRow.ValueListener {
    public final DetectSettingsClickListener outer;

    public OffsetOneListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public String formatValue(int raw) { return String.valueOf(raw + 1); }
    @Override public void onValueChanged(int newValue, int any) {
        outer.vibrateIntensity = newValue + 1;
    }
}
