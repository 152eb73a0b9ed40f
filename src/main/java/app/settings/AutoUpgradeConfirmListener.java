/*
 * OK handler of the auto-upgrade confirm dialog. The dialog only opens while the flag is on, so
 * negating it here switches auto upgrade off and the text turns lib_color_9.
 */
package app.settings;

import android.content.DialogInterface;

import com.miracletek.game.R;

public final class AutoUpgradeConfirmListener implements DialogInterface.OnClickListener {
    public final AutoUpgradeClickListener listener;

    public AutoUpgradeConfirmListener(AutoUpgradeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.settings.preferences.edit()
                .putBoolean("allow_upgrade", !listener.settings.isAllowUpgrade()).apply();
        listener.textView.setTextColor(listener.resources.getColor(listener.settings.isAllowUpgrade()
                ? R.color.colorAccent : R.color.lib_color_9));
    }
}
