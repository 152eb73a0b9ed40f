package com.ixvivel.game.device;

import android.app.Activity;

import com.ixvivel.game.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs a Nordic DFU upgrade (started by Dfu.startUpgrade). A tap on the library's notification
 * opens the main screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
