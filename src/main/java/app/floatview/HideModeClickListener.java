/*
 * Switches a SelectWeaponView panel to the mode where only the first key view shows. It resets the
 * first key view to its normal text color and background, highlights the first tab and dims the
 * second, clears the hint, hides the plus and second key views, and sets bindingSide to 0. If a
 * left key is already held, it is passed again to onKeyAssigned so the panel reflects it in this
 * mode.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.SelectWeaponView;

public final class HideModeClickListener implements View.OnClickListener {

    public final SelectWeaponView panel;
    public final TextView firstTab;
    public final TextView secondTab;

    @Override
    public void onClick(View v) {
        int colorNormal = panel.context.getResources().getColor(R.color.lib_color_8);
        panel.firstKeyView.setTextColor(colorNormal);
        Drawable normal = panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front);
        panel.firstKeyView.setBackground(normal);

        int colorAccent = panel.context.getResources().getColor(R.color.colorAccent);
        firstTab.setTextColor(colorAccent);

        int colorDivider = panel.context.getResources().getColor(R.color.colorDivider);
        secondTab.setTextColor(colorDivider);

        panel.hintView.setText("");
        panel.plusKeyView.setVisibility(View.GONE);
        panel.secondKeyView.setVisibility(View.GONE);
        // Side 0 marks this mode; ShowModeClickListener sets it to 1 for the two-key view.
        panel.bindingSide = 0;

        if (panel.leftKey != null)
            SelectWeaponView.onKeyAssigned(panel, panel.leftKey, null);
    }

    public HideModeClickListener(SelectWeaponView panel, TextView tab1, TextView tab2) {
        this.panel = panel;
        this.firstTab = tab1;
        this.secondTab = tab2;
    }
}
