/*
 * Slider listener whose label and stored detectSize use the same mapping, so they always agree:
 * position 0 stores and shows 50, position 30 gives 80.
 */
package app.floatview;

public final class OffsetSliderListener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    public OffsetSliderListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    // Slider position is offset by 50.
    @Override
    public final String formatValue(int i) {
        return String.valueOf(i + 50);
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.detectSize = i + 50;
    }
}
