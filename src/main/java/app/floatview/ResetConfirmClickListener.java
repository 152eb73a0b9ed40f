/*
 * Answers a dialog click by opening a second dialog that asks the user to confirm a reset to
 * defaults. Cancel only closes that dialog. The reset button runs ResetDefaultClickListener, which
 * reaches the settings listener, detector client and overlay held here through its back-reference.
 */
package app.floatview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

public final class ResetConfirmClickListener implements DialogInterface.OnClickListener {

    public final DetectSettingsClickListener detect;
    public final WeaponDetectorClient client;
    public final OverlayManager overlay;

    public ResetConfirmClickListener(DetectSettingsClickListener detectSettingsClickListener, WeaponDetectorClient weaponDetectorClient, OverlayManager overlayManager) {
        detect = detectSettingsClickListener;
        client = weaponDetectorClient;
        overlay = overlayManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Dialog dialog = new AlertDialog.Builder(detect.owner.context)
                .setTitle(R.string.reset_default_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.reset_default, new ResetDefaultClickListener(this))
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            // The type from OverlayManager makes this dialog show as an overlay, and it has to be
            // set before show() adds the window.
            window.setType(OverlayManager.getWindowType());
        }
        dialog.show();
    }
}
