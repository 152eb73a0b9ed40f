/*
 * Slider listener that adds 10 to the position; the integer goes to the owner's
 * sightFigureSensitivity and the label shows that integer divided by 100.
 */
package app.floatview;

public final class HundredthSliderListener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    public HundredthSliderListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final String formatValue(int i) {
        // Zero padding to four characters gives a two-place label: position 40 gives 50 / 100 =
        // 0.5, printed "0.5" and padded to "0.50".
        StringBuilder sb = new StringBuilder(String.valueOf((i + 10) / 100.0f));
        while (sb.length() < 4) {
            sb.append("0");
        }
        return sb.toString();
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.sightFigureSensitivity = i + 10;
    }
}
