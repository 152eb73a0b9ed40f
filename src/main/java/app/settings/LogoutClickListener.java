/*
 * Shows a logout confirm dialog over the overlay. Only the logout button acts, through
 * LogoutConfirmListener. Cancel has a null listener, which AlertDialog handles by just closing the
 * dialog.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;

public final class LogoutClickListener implements View.OnClickListener {
    public final BaseOverlay overlay;
    public final AccountManager accountManager;

    public LogoutClickListener(BaseOverlay overlay, AccountManager accountManager) {
        this.overlay = overlay;
        this.accountManager = accountManager;
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a fresh dialog, and nothing changes until the logout button is pressed.
        AlertDialog dialog = new AlertDialog.Builder(overlay.context).setTitle(R.string.logout_confirm)
                .setPositiveButton(R.string.logout, new LogoutConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        androidx.activity.result.DebugUtils.setOverlayWindowType(dialog.getWindow());
        dialog.show();
    }
}
