/*
 * Dialog button handler that stores false under the weapon_detect_remind preference, turning that
 * reminder off.
 */
package app.floatview;

import android.content.DialogInterface;

import app.ui.ViewUtils;
import com.ixvivel.game.util.GameSettings;

public final class RemindOffClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "weapon_detect_remind", false);
    }
}
