/*
 * Slider listener that stores the raw slider position in slot 4 of the owner's gameSensitivityUser
 * array; formatValue returns null for every position, giving no label text.
 */
package app.floatview;

public final class ArrayIndex4Listener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    @Override
    public final String formatValue(int i) {
        return null;
    }

    public ArrayIndex4Listener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.gameSensitivityUser[4] = i;
    }
}
