package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

/**
 * Runs once the dialog is shown, when its buttons exist. Each tintAndGet call takes the previous
 * button and returns the one passed to the next call. The final neutral button is coloured here
 * directly.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ImportClickListener parent;
    public final AlertDialog dialog;

    public DialogShowListener(ImportClickListener parent, AlertDialog dialog) {
        super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button yes = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button no = DialogButtons.Tinter.tintAndGet(parent.adapter.outerView().context, R.color.colorAccent, yes, this.dialog, AlertDialog.BUTTON_NEGATIVE);
        Button cancel = DialogButtons.Tinter.tintAndGet(parent.adapter.outerView().context, R.color.colorAccent, no, this.dialog, AlertDialog.BUTTON_NEUTRAL);
        cancel.setTextColor(parent.adapter.outerView().context.getResources().getColor(R.color.colorAccent));
    }
}
