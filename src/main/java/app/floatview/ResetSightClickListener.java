/*
 * Opens the reset dialog from the panel's reset button. The positive button clears the checked
 * item through ResetSightConfirmListener, the neutral button clears the whole list through
 * ResetAllSightConfirmListener, and cancel has no listener, so it only dismisses. Both reset
 * listeners receive this object and reach the panel through calibrationView.
 */
package app.floatview;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.miracletek.game.R;


public final class ResetSightClickListener implements View.OnClickListener {
    /**
     * The dialog listeners read the three list selections through this field when clicked, not
     * when the dialog opens.
     */
    public final AccessoryCalibrationView calibrationView;

    public ResetSightClickListener(AccessoryCalibrationView calibrationView) {
        this.calibrationView = calibrationView;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog alertDialog = new AlertDialog.Builder(calibrationView.context, 4)
                .setTitle(R.string.reset)
                .setMessage(R.string.calibrate_reset_sight_accessory)
                .setPositiveButton(R.string.reset, new ResetSightConfirmListener(this))
                .setNegativeButton(R.string.cancel,null)
                .setNeutralButton(R.string.reset_all, new ResetAllSightConfirmListener(this))
                .create();
        // The dialog is shown from a floating view, so its window type is changed first, but only
        // when a window exists.
        final Window window = alertDialog.getWindow();
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
        }
        app.ui.ViewUtils.showDialog(alertDialog);
    }
}
