/*
 * Click handler that gives the owner's hintText2 the lib_color_8 text color and front background
 * and gives firstKeyIcon the gray ones, then sets the owner's edit state to 1 and cancels its
 * pending messages, mirroring the first-tab handler.
 */
package app.floatview;

import android.view.View;

import com.miracletek.game.R;

public final class SecondTabClickListener implements View.OnClickListener {
    public final CurrentConfigView owner;

    public SecondTabClickListener(CurrentConfigView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.firstKeyIcon.setTextColor(owner.context.getResources().getColor(R.color.color_gray_80));
        owner.firstKeyIcon.setBackground(owner.context.getResources().getDrawable(R.drawable.float_mapping_gp_front_gray));
        owner.hintText2.setTextColor(owner.context.getResources().getColor(R.color.lib_color_8));
        owner.hintText2.setBackground(owner.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));

        // second tab selected
        owner.editState = 1;
        owner.cancelPendingMessages();
    }

}
