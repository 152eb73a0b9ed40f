/*
 * Flips the import dialog's figure flag on the shared ImportClickListener and swaps its checkbox
 * drawable. The flag is passed on as importFigure when the intensity is applied or opened
 * interactively.
 */
package app.floatview;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class FigureToggleListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final Button checkButton;

    public FigureToggleListener(ImportClickListener parent, Button figureCheckButton) {
        super();
        this.parent = parent;
        this.checkButton = figureCheckButton;
    }

    @Override
    public void onClick(View v) {
        // The flag is reset to true whenever the dialog is rebuilt.
        parent.figureChecked = !parent.figureChecked;
        checkButton.setBackground(parent.figureChecked ? parent.adapter.outerView().context.getDrawable(R.drawable.float_setting_checkbox_yes) : parent.adapter.outerView().context.getDrawable(R.drawable.float_setting_checkbox_no));
    }
}
