/*
 * View click handler that calls connect(true) on the shared DeviceInfo instance.
 */
package com.ixvivel.game.device;

import android.view.View;

public final class EnableClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        DeviceInfo controller = DeviceInfo.getInstance();
        controller.connect(true);
    }
}
