/*
 * Flips the import dialog's adjustment flag, which lives on the shared ImportClickListener, and
 * redraws its checkbox to match. The apply listeners later pass that flag on as importAdjustment.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class AdjustmentToggleListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final Button checkButton;

    public AdjustmentToggleListener(ImportClickListener parent, Button adjustmentCheckButton) {
        super();
        this.parent = parent;
        this.checkButton = adjustmentCheckButton;
    }

    @Override
    public void onClick(View v) {
        // The flag is set true each time the dialog is built, so the first tap turns it off.
        parent.adjustmentChecked = !parent.adjustmentChecked;
        checkButton.setBackground(parent.adjustmentChecked ? parent.adapter.outerView().context.getDrawable(R.drawable.float_setting_checkbox_yes) : parent.adapter.outerView().context.getDrawable(R.drawable.float_setting_checkbox_no));
    }
}
