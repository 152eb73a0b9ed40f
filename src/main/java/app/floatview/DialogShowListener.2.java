package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final DetectSettingsClickListener owner;
    private final AlertDialog alertDialog;

    @Override
    public final void onShow(DialogInterface dialog) {
        DetectSettingsClickListener outer = owner;
        AlertDialog localAlert = alertDialog;
        Button positive = localAlert.getButton(-1);
        Button negative = MacroUtil.DialogButtonTinter.styleDialogButton(outer.host.context,
                R.color.colorAccent, positive, localAlert, AlertDialog.BUTTON_NEGATIVE);
        Button neutral = MacroUtil.DialogButtonTinter.styleDialogButton(outer.host.context,
                R.color.colorAccent, negative, localAlert, AlertDialog.BUTTON_NEUTRAL);
        neutral.setTextColor(outer.host.context.getResources().getColor(R.color.colorAccent));
    }

    public DialogShowListener(DetectSettingsClickListener owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }
}
