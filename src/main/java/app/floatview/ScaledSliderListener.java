package app.floatview;

public final class ScaledSliderListener implements SeekBarRow.ValueListener {
    private final DetectSettingsClickListener owner;

    public ScaledSliderListener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    // Slider position is offset by 800 and shown in thousandths, padded to five characters.
    @Override
    public final String formatValue(int i) {
        StringBuilder sb = new StringBuilder(String.valueOf((i + 800) / 1000.0f));
        while (sb.length() < 5) {
            sb.append("0");
        }
        return sb.toString();
    }

    @Override
    public final void onValueChanged(int i, int i2) {
        owner.sensitivity = i + 800;
    }
}
