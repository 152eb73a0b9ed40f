/*
 * Returns a SelectWeaponView panel to its first binding step when clicked. The first key view gets
 * its normal text color and background, the second gets gray text and a gray background, and
 * bindingStage goes back to 0. Only the looks and the stage change; bindingSide and any assigned
 * keys are left as they are.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.SelectWeaponView;

/**
 * 选中第一个绑定按键，第二个按键置灰
 */
public final class ResetModeClickListener implements View.OnClickListener {
    public final SelectWeaponView panel;

    @Override
    public void onClick(View v) {
        int colorNormal = panel.context.getResources().getColor(R.color.lib_color_8);
        panel.firstKeyView.setTextColor(colorNormal);
        Drawable normal = panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front);
        panel.firstKeyView.setBackground(normal);

        int colorDisable = panel.context.getResources().getColor(R.color.color_gray_80);
        panel.secondKeyView.setTextColor(colorDisable);
        Drawable disable = panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray);
        panel.secondKeyView.setBackground(disable);

        panel.bindingStage = 0;
    }

    public ResetModeClickListener(SelectWeaponView panel) {
        this.panel = panel;
    }
}
