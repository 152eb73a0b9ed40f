/*
 * Colors the warning dialog's buttons with the accent color once the dialog is shown, since
 * AlertDialog buttons exist only after show.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;


public final class MacroEnableShowListener implements DialogInterface.OnShowListener {
    public final MacroEnableClickListener this$0;
    public final AlertDialog alertDialog;

    public MacroEnableShowListener(MacroEnableClickListener macroEnableClickListener, AlertDialog alertDialog) {
        this$0 = macroEnableClickListener;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button (-1) and the negative id (-2) go into the first call; its result and
        // the neutral id (-3) go into the second call, whose returned button then gets the accent
        // text color.
        Button button = app.ui2.ViewUtils.colorButtonAndGet(this$0.adapter.context, R.color.colorAccent, alertDialog.getButton(-1), alertDialog, -2);
        Button buttonStyleDialogButton = app.ui2.ViewUtils.colorButtonAndGet(this$0.adapter.context, R.color.colorAccent, button, alertDialog, -3);

        buttonStyleDialogButton.setTextColor(this$0.adapter.context.getResources().getColor(R.color.colorAccent));
    }
}
