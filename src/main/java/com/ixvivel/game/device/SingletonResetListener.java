/*
 * Any button press in the dialog calls reboot on the shared DeviceInfo instance.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class SingletonResetListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceInfo.getInstance().reboot();
    }
}
