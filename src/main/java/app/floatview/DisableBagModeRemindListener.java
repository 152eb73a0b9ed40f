/*
 * Dialog button handler that stores false under the "bag_mode_remind" key in the shared
 * GameSettings preferences.
 */
package app.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class DisableBagModeRemindListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    GameSettings settings = GameSettings.getInstance();
    app.ui.ViewUtils.putBooleanPref(settings.preferences, "bag_mode_remind", false);
  }
}
