/*
 * Slider listener that stores the raw position in the owner's handMoveFactor; its label ignores
 * the position passed in and shows whatever handMoveFactor currently holds.
 */
package app.floatview;

public final class SliderTextListener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    @Override
    public final String formatValue(int i) {
        return String.valueOf(owner.handMoveFactor);
    }

    public SliderTextListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.handMoveFactor = i;
    }
}
