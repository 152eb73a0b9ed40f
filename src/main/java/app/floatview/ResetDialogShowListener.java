/*
 * Restyles the reset dialog's buttons once it is shown, since AlertDialog buttons only exist after
 * display. It passes the positive button with the codes -2 and -3, which equal the platform's
 * BUTTON_NEGATIVE and BUTTON_NEUTRAL, to the colorButtonAndGet helper. It then gives the button
 * returned by the second call the accent text color.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

public final class ResetDialogShowListener implements DialogInterface.OnShowListener {
  public final ResetIntensityClickListener clickListener;
  public final AlertDialog dialog;

  public ResetDialogShowListener(ResetIntensityClickListener clickListener, AlertDialog dialog) {
    this.clickListener = clickListener;
    this.dialog = dialog;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    AlertDialog dialog = this.dialog;
    Button btnReset = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    btnReset =
        app.ui2.ViewUtils.colorButtonAndGet(
            clickListener.panel.context, R.color.colorAccent, btnReset, dialog, -2);
    Button btnExport =
        app.ui2.ViewUtils.colorButtonAndGet(
            clickListener.panel.context, R.color.colorAccent, btnReset, dialog, -3);
    int color = clickListener.panel.context.getResources().getColor(R.color.colorAccent);
    btnExport.setTextColor(color);
  }
}
