/*
 * Turns off the keyboard-key reminder by storing false under the add_kbd_key_remind preference
 * when its dialog button is clicked, whatever button index arrives.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class KbdRemindDismissListener
        implements DialogInterface.OnClickListener
{
    public final GameSettings settings;

    public KbdRemindDismissListener(GameSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        app.ui.ViewUtils.putBooleanPref(this.settings.preferences, "add_kbd_key_remind", false);
    }
}
