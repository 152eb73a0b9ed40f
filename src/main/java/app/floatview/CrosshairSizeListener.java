/*
 * Maps a slider position to a crosshair size of raw / 10 + 2 and pushes each change into the
 * shared settings and the preview view.
 */
package app.floatview;

import com.ixvivel.game.device.CrossHairsView;

public final class CrosshairSizeListener implements SeekBarRow.ValueListener {
    public final DetectSettingsClickListener outer;
    public final CrossHairsView view;

    public CrosshairSizeListener(DetectSettingsClickListener outer, CrossHairsView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override public String formatValue(int raw) {
        // For example, raw 15 gives 3.5 and shows "3.5", and raw 0 shows "2.0".
        String base = String.valueOf(raw / 10.0f + 2.0f);
        StringBuilder sb = new StringBuilder(base);
        while (sb.length() < 3) sb.append("0");
        return sb.toString();
    }

    @Override public void onValueChanged(int newValue, int any) {
        // Uses the same formula as formatValue, so the label and the stored size agree; the second
        // argument is ignored.
        float size = newValue / 10.0f + 2.0f;
        outer.crosshairsSize = size;
        view.setCrosshair(outer.crosshairsStyle, outer.crosshairsSize, outer.crosshairsColor);
    }
}
