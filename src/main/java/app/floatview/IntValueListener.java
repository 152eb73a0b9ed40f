/*
 * Slider listener that writes the raw position into the owner's mouseUpNoMoveTime field and labels
 * the slider with that same number in decimal.
 */
package app.floatview;

public final class IntValueListener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    public IntValueListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final String formatValue(int i) {
        return String.valueOf(i);
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.mouseUpNoMoveTime = i;
    }
}
