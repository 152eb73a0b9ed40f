/*
 * Dialog handler for declining a resource update. It closes the dialog and records the client's
 * current resource version in the settings preferences.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class SkipVersionClickListener implements DialogInterface.OnClickListener {
    public final WeaponDetectorClient client;
    public final GameSettings settings;

    public SkipVersionClickListener(WeaponDetectorClient weaponDetectorClient, GameSettings gameSettings) {
        this.client = weaponDetectorClient;
        this.settings = gameSettings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The version is read from the client at click time and stored under the key
        // "skipped_weapon_res_version".
        app.ui2.ViewUtils.putInt(this.settings.preferences, "skipped_weapon_res_version", this.client.getResVersion());
    }
}
