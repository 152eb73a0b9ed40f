/*
 * Maps a slider position to mouse resolution slot 2. Positions below bounds[0] / step count as 0,
 * and any other position is multiplied by step. With bounds[0] 300 and step 100, raw 2 gives 0 and
 * raw 7 gives 700.
 */
package app.floatview;

public final class ScaledSlot2Listener implements SeekBarRow.ValueListener {
    public final DetectSettingsClickListener outer;
    public final int[] bounds;
    public final int step;

    public ScaledSlot2Listener(DetectSettingsClickListener outer, int[] bounds, int step) {
        this.outer = outer;
        this.bounds = bounds;
        this.step = step;
    }

    @Override public String formatValue(int raw) {
        // step must be non-zero because bounds[0] / step is an integer division.
        int idx = raw < bounds[0] / step ? 0 : raw;
        return String.valueOf(idx * step);
    }

    @Override public void onValueChanged(int newValue, int any) {
        int step = newValue < bounds[0] / this.step
                ? 0 : newValue;
        outer.mouseResolutions[2] = step * this.step;
    }
}
