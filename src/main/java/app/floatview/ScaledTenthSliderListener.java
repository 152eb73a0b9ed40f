/*
 * Slider listener that maps position p to p / 10 + 1 as a float, stores it in detectRate and shows
 * it as a label padded with zeros to three characters.
 */
package app.floatview;

public final class ScaledTenthSliderListener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    public ScaledTenthSliderListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final String formatValue(int i) {
        // Label and stored value use the same formula, so they match: position 5 gives 0.5 + 1.0 =
        // 1.5, shown as "1.5".
        StringBuilder sb = new StringBuilder(String.valueOf((i / 10.0f) + 1.0f));
        while (sb.length() < 3) {
            sb.append("0");
        }
        return sb.toString();
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.detectRate = (i / 10.0f) + 1.0f;
    }
}
