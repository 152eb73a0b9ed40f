/*
 * Moves the highlight from the first key view to the second when tapped. The first view gets gray
 * text and the gray background, and the second gets the lib_color_8 text and the normal
 * background. Then bindingStage is set to 1 on the shared SelectWeaponView.
 */
package app.floatview;

import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.SelectWeaponView;

public final class MappingModeClickListener implements View.OnClickListener {
    public final SelectWeaponView floatView;
    @Override
    public final void onClick(View v) {
        floatView.firstKeyView.setTextColor(
                floatView.context.getResources().getColor(R.color.color_gray_80));
        floatView.firstKeyView.setBackground(
                floatView.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray));
        floatView.secondKeyView.setTextColor(
                floatView.context.getResources().getColor(R.color.lib_color_8));
        floatView.secondKeyView.setBackground(
                floatView.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
        this.floatView.bindingStage = 1;
    }

    public MappingModeClickListener(SelectWeaponView floatView) {
        this.floatView = floatView;
    }
}
