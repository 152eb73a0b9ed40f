/*
 * Flips the import dialog's intensity flag on the shared ImportClickListener and redraws its
 * checkbox. The flag becomes importIntensity when the intensity is applied or opened
 * interactively.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class IntensityToggleListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final Button checkButton;

    public IntensityToggleListener(ImportClickListener parent, Button intensityCheckButton) {
        super();
        this.parent = parent;
        this.checkButton = intensityCheckButton;
    }

    @Override
    public void onClick(View v) {
        // The flag is set true whenever the dialog is built, so the first tap clears it.
        parent.intensityChecked = !parent.intensityChecked;
        checkButton.setBackground(parent.intensityChecked ? parent.adapter.outerView().context.getDrawable(R.drawable.float_setting_checkbox_yes) : parent.adapter.outerView().context.getDrawable(R.drawable.float_setting_checkbox_no));
    }
}
