/*
 * OK handler of the allow-bond confirm dialog. It repeats the else path of
 * AllowBondClickListener.onClick, so the two must change together.
 */
package app.settings;

import android.content.DialogInterface;

import com.miracletek.game.R;

public final class AllowBondConfirmListener implements DialogInterface.OnClickListener {
    public final AllowBondClickListener listener;

    public AllowBondConfirmListener(AllowBondClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog only opens while the flag is off, so negating it here turns it on.
        listener.settings.preferences.edit()
                .putBoolean("allow_bond", !listener.settings.isAllowBond()).apply();
        listener.textView.setTextColor(listener.resources.getColor(
                listener.settings.isAllowBond() ? R.color.colorAccent : R.color.lib_color_9
        ));
    }
}
