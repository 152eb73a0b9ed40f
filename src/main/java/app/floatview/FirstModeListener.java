package app.floatview;

import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;

public final class FirstModeListener implements View.OnClickListener {
    public final CurrentConfigView panel;
    public final TextView firstButton;
    public final TextView secondButton;

    @Override
    public void onClick(View v) {
        firstButton.setTextColor(panel.context.getResources().getColor(R.color.colorDivider));
        secondButton.setTextColor(panel.context.getResources().getColor(R.color.colorAccent));

        panel.hintText.setText("");
        panel.plusKeyIcon.setVisibility(View.VISIBLE);
        panel.hintText2.setVisibility(View.VISIBLE);

        panel.editMode = 1;
        panel.firstKeyIcon.performClick();

        if (panel.lastKey != null) {
            CurrentConfigView.onKeyChanged(panel, panel.lastKey, null);
        }
    }

    public FirstModeListener(CurrentConfigView panel, TextView firstButton, TextView secondButton) {
        this.panel = panel;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }
}
