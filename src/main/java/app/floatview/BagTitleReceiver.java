/*
 * Handles the bag-title broadcast. It takes the hash extra and, for every bag in the detector's
 * working config, sets the first title hash to the saved title of the current bag plus "|" plus
 * that hash. It then saves and pushes the config. A missing action or extra returns before
 * anything is saved.
 */
package app.floatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

public final class BagTitleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.ixvivel.input.api.action.BAG_TITLE":
                final String hash = intent.getStringExtra("com.ixvivel.input.api.extra.HASH");
                if (hash == null) {
                    return;
                }
                // Every bag gets the same value, built from the saved config rather than the
                // edited one. So repeated broadcasts replace the suffix instead of stacking it:
                // saved "A" with extra "B" gives "A|B", and a later "C" gives "A|C".
                final WeaponConfig.BagInfo[] bagArray = WeaponDetectorClient.getInstance().getBags();
                for (WeaponConfig.BagInfo bag : bagArray) {
                    final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                    final WeaponConfig savedConfig = weaponDetectorClient.savedConfig;
                    final WeaponConfig.BagInfo[] bags;
                    // With no saved config, or no saved entry for the current bag id, the inner
                    // loop runs zero times and titles stay unchanged. Saving and pushing still
                    // happen below.
                    if (savedConfig != null) {
                        final WeaponConfig.BagInfo bagInfo = savedConfig.getBagInfo(weaponDetectorClient.getCurrentBagId());
                        if (bagInfo != null) {
                            bags = new WeaponConfig.BagInfo[]{bagInfo};
                        } else {
                            bags = new WeaponConfig.BagInfo[]{};
                        }
                    } else {
                        bags = new WeaponConfig.BagInfo[]{};
                    }
                    for (WeaponConfig.BagInfo item : bags) {
                        bag.title.hash[0] = item.title.hash[0] + "|" + hash;
                    }
                }
                // Saves and pushes once, after all bags are updated.
                WeaponDetectorClient.getInstance().saveConfig();
                WeaponDetectorClient.getInstance().sendUpdate(true, null, null, null, null, null, true);
                break;
            default:
                break;
        }
    }
}
