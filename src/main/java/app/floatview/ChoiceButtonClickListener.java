/*
 * Handles a tap on one colour button of the crosshair palette. While crosshairs are shown, it
 * stores colors[index] as the pending colour in the shared DetectSettingsClickListener and redraws
 * the CrossHairsView preview with it. It then shows the selection overlay on one row of the colour
 * list and hides it on the rest.
 */
package app.floatview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.game.device.CrossHairsView;

public final class ChoiceButtonClickListener implements View.OnClickListener {
    public final DetectSettingsClickListener outer;
    /**
     * The palette shared by every colour button; index picks this button's entry.
     */
    public final int[] colors;
    public final int index;
    public final CrossHairsView view;
    public final LinearLayout layout;

    public ChoiceButtonClickListener(DetectSettingsClickListener outer, int[] colors, int index, CrossHairsView view, LinearLayout layout) {
        this.outer = outer;
        this.colors = colors;
        this.index = index;
        this.view = view;
        this.layout = layout;
    }

    @Override public void onClick(View v) {
        // Taps are ignored while crosshairs are off, so neither the colour nor the row markers
        // change.
        if (!outer.showCrosshairs) return;
        outer.crosshairsColor = colors[index];
        view.setCrosshair(outer.crosshairsStyle, outer.crosshairsSize, outer.crosshairsColor);
        int selected = 0;
        // The marked row is the first index whose colour equals the stored one, so with duplicate
        // colours the first duplicate is marked rather than index.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == outer.crosshairsColor) {
                selected = i;
                break;
            }
        }
        // Row positions are compared with palette indexes, so layout's children must be
        // RelativeLayouts in palette order, each with its overlay as child 0.
        for (int i = 0; i < layout.getChildCount(); i++) {
            RelativeLayout row = (RelativeLayout) layout.getChildAt(i);
            View overlay = row.getChildAt(0);
            overlay.setVisibility(i == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
