/*
 * Switches a SelectWeaponView panel to the mode that shows the plus and second key views, the
 * counterpart of HideModeClickListener. It swaps the tab colors, clears the hint, sets bindingSide
 * to 1 and clicks the first key view so that binding starts there. A held left key is then passed
 * again to onKeyAssigned.
 */
package app.floatview;

import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.SelectWeaponView;

public final class ShowModeClickListener implements View.OnClickListener {
    public final SelectWeaponView panel;
    public final TextView firstTab;
    public final TextView secondTab;

    @Override
    public void onClick(View v) {
        int colorDisable = panel.context.getResources().getColor(R.color.colorDivider);
        firstTab.setTextColor(colorDisable);

        int colorAccent = panel.context.getResources().getColor(R.color.colorAccent);
        secondTab.setTextColor(colorAccent);

        panel.hintView.setText("");
        panel.plusKeyView.setVisibility(View.VISIBLE);
        panel.secondKeyView.setVisibility(View.VISIBLE);
        panel.bindingSide = 1;
        // 选中第一个按键
        panel.firstKeyView.performClick();
        // This runs after the simulated click, so onKeyAssigned sees the panel with the first key
        // already selected.
        if (panel.leftKey != null) {
            SelectWeaponView.onKeyAssigned(panel, panel.leftKey, null);
        }
    }

    public ShowModeClickListener(SelectWeaponView panel, TextView tab1, TextView tab2) {
        this.panel = panel;
        this.firstTab = tab1;
        this.secondTab = tab2;
    }
}
