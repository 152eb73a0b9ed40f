package app.floatview;

import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;

public final class SecondModeListener implements View.OnClickListener {
    public final CurrentConfigView panel;
    public final TextView firstButton;
    public final TextView secondButton;

    @Override
    public void onClick(View v) {
        panel.firstKeyIcon.setTextColor(panel.context.getResources().getColor(R.color.lib_color_8));
        panel.firstKeyIcon.setBackground(panel.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));

        firstButton.setTextColor(panel.context.getResources().getColor(R.color.colorAccent));
        secondButton.setTextColor(panel.context.getResources().getColor(R.color.colorDivider));
        panel.hintText.setText("");
        panel.plusKeyIcon.setVisibility(View.GONE);
        panel.hintText2.setVisibility(View.GONE);

        panel.editMode = 0;
        if (panel.lastKey != null) {
            CurrentConfigView.onKeyChanged(panel, panel.lastKey, null);
        }
    }

    public SecondModeListener(CurrentConfigView panel, TextView firstButton, TextView secondButton) {
        this.panel = panel;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }
}
