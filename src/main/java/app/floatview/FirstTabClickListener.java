/*
 * Click handler that gives the owner's firstKeyIcon the lib_color_8 text color and front
 * background and gives hintText2 the gray ones, then sets the owner's edit state to 0 and cancels
 * its pending messages. It mirrors the second-tab handler, which sets state 1.
 */
package app.floatview;

import android.view.View;

import com.miracletek.game.R;

public final class FirstTabClickListener implements View.OnClickListener {
    public final CurrentConfigView owner;

    public FirstTabClickListener(CurrentConfigView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.firstKeyIcon.setTextColor(owner.context.getResources().getColor(R.color.lib_color_8));
        owner.firstKeyIcon.setBackground(owner.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
        owner.hintText2.setTextColor(owner.context.getResources().getColor(R.color.color_gray_80));
        owner.hintText2.setBackground(owner.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray));

        // first tab selected
        owner.editState = 0;
        owner.cancelPendingMessages();
    }

}
