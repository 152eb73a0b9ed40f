/*
 * Handles the confirm button of the reset-position dialog. For each bag index present in both
 * configs, it copies the saved title, rectangles and mode-2 factors back into the edit config and
 * calls resetAdjusted. Then it clears pendingConfig and calls loadConfig, saveConfig and
 * sendUpdate, in that order.
 */
package app.floatview;

import android.content.DialogInterface;
import android.graphics.Rect;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class ResetPositionConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
        // Indexes past the saved bag count are skipped, so those edit bags keep their current
        // values.
        for (int i = 0; i < weaponDetectorClient.editConfig.bags.length; i++) {
            if (i >= weaponDetectorClient.savedConfig.bags.length) {
                continue;
            }
            final WeaponConfig.BagInfo savedBag = weaponDetectorClient.savedConfig.bags[i];
            // Copying through new Rect keeps later offsets in the edit config from changing the
            // saved rectangles.
            weaponDetectorClient.editConfig.bags[i].title.position = new Rect(savedBag.title.position);
            // The title hash becomes a one-element array holding only the saved first entry. Any
            // suffix appended by the bag-title receiver is dropped.
            weaponDetectorClient.editConfig.bags[i].title.hash = new String[]{savedBag.title.hash[0]};
            for (int j = 0; j < savedBag.first.length; j++) {
                weaponDetectorClient.editConfig.bags[i].first[j].position = new Rect(savedBag.first[j].position);
                // The factor is restored together with the rectangle, undoing both kinds of mode-2
                // nudge.
                weaponDetectorClient.editConfig.bags[i].first[j].mode2Factor = savedBag.first[j].mode2Factor;
            }
            for (int j = 0; j < savedBag.second.length; j++) {
                weaponDetectorClient.editConfig.bags[i].second[j].position = new Rect(savedBag.second[j].position);
                weaponDetectorClient.editConfig.bags[i].second[j].mode2Factor = savedBag.second[j].mode2Factor;
            }
            weaponDetectorClient.editConfig.bags[i].resetAdjusted();
        }
        weaponDetectorClient.pendingConfig = null;
        weaponDetectorClient.loadConfig();
        weaponDetectorClient.saveConfig();
        weaponDetectorClient.sendUpdate(true, null, null, null, null, null, true);
    }
}
