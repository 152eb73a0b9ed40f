/*
 * On confirm, sets the account's session id to an empty string and then calls refreshAccount, so
 * the overlay refresh runs after the session change.
 */
package app.settings;

import android.content.DialogInterface;

public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final LogoutClickListener listener;

    public LogoutConfirmListener(LogoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.accountManager.setSessionId("");
        listener.overlay.refreshAccount();
    }
}
