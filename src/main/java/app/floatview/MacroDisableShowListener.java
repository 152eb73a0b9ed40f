/*
 * Styles the lock warning dialog's buttons once the dialog is shown, because AlertDialog creates
 * its buttons only when it is shown.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;


public final class MacroDisableShowListener implements DialogInterface.OnShowListener {

    public final MacroDisableClickListener this$0;
    public final AlertDialog alertDialog;

    public MacroDisableShowListener(MacroDisableClickListener macroDisableClickListener, AlertDialog alertDialog) {
        this.this$0 = macroDisableClickListener;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The first call gets the positive button (-1) and the negative id (-2); its result goes
        // into a second call with the neutral id (-3), and the button that call returns gets the
        // accent text color.
        Button button = app.ui2.ViewUtils.colorButtonAndGet(this.this$0.adapter.context, R.color.colorAccent, this.alertDialog.getButton(-1), this.alertDialog, -2);
        app.ui2.ViewUtils.colorButtonAndGet(this.this$0.adapter.context, R.color.colorAccent, button, this.alertDialog, -3).setTextColor(this.this$0.adapter.context.getResources().getColor(R.color.colorAccent));
    }
}
