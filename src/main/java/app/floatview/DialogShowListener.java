package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

/**
 * Runs once the dialog is shown, when its buttons exist. Each colorButtonAndGet call takes the
 * previous button and returns the one passed to the next call. The final neutral button is
 * coloured here directly. Used by the intensity import dialog and the detection-settings dialog.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Context context;
    public final AlertDialog dialog;

    public DialogShowListener(Context context, AlertDialog dialog) {
        super();
        this.context = context;
        this.dialog = dialog;
    }

    public DialogShowListener(ImportClickListener parent, AlertDialog dialog) {
        this(parent.adapter.outerView().context, dialog);
    }

    public DialogShowListener(DetectSettingsClickListener owner, AlertDialog dialog) {
        this(owner.owner.context, dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button yes = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button no = app.ui2.ViewUtils.colorButtonAndGet(context, R.color.colorAccent, yes, this.dialog, AlertDialog.BUTTON_NEGATIVE);
        Button cancel = app.ui2.ViewUtils.colorButtonAndGet(context, R.color.colorAccent, no, this.dialog, AlertDialog.BUTTON_NEUTRAL);
        cancel.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }
}
