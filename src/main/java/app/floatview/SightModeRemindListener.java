/*
 * Dialog button handler that stores false under the "sight_mode_remind" key in the shared
 * GameSettings preferences.
 */
package app.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

import app.ui.ViewUtils;

public final class SightModeRemindListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button using this handler writes the same value.
        ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "sight_mode_remind", false);
    }
}
