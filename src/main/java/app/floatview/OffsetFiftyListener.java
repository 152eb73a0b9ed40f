/*
 * Centres the crosshair Y offset on zero by subtracting 50 for both the label and the stored
 * value. For example, raw 0 becomes -50, raw 50 becomes 0 and raw 90 becomes 40.
 */
package app.floatview;

public final class OffsetFiftyListener implements SeekBarRow.ValueListener {
    public final DetectSettingsClickListener outer;

    public OffsetFiftyListener(DetectSettingsClickListener outer) { this.outer = outer; }

    @Override public String formatValue(int raw) { return String.valueOf(raw - 50); }
    @Override public void onValueChanged(int newValue, int any) {
        outer.crosshairsY = newValue - 50;
    }
}
