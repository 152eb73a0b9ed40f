package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import adbd.AdbDaemon;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.game.device.Activation;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceScreensSetup;

import app.floatview.OverlaySetup;
import app.weapon.InputHub;
import app.weapon.WeaponDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** D1: the server's main, run through activation, handles the packets the app sends over its socket and broadcasts its status back. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTransportTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void appsStartPacketsAreHandledAndTheServersStatusComesBack() throws Exception {
        // Job D1: the server's main, run by activation from the guide, takes what the app's client sends
        // at its start over its socket: the check is answered (the client connects), the cooler settings the
        // app builds from its prefs (defaults: rule on, 25 degrees, battery) are applied, and the ready packet
        // has the server send its status broadcasts, marked as its own, which the app takes (the weapon
        // resources' path); no handler fails.
        Application app = RuntimeEnvironment.getApplication();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            Activation.fromTheGuide(adbd);
            ApiServer server = InputHub.getInstance().server;
            WebStandIn.waitFor(() -> server.shellBridge.ready && server.cryogenTimer != null);
            assertEquals(25, server.cryogenThreshold);
            assertEquals(1, server.cryogenSource);
            String resources = WeaponDetector.getWeaponResDir().getPath();
            WebStandIn.waitFor(() -> resources.equals(DeviceInfo.getInstance().weaponResPath));
        }
        Intent status = OverlaySetup.broadcasts().stream()
                .filter(i -> "com.ixvivel.input.api.action.WEAPON_RES_PATH_CHANGED".equals(i.getAction())).findFirst().get();
        assertEquals(1, status.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0));
        assertEquals(app.getPackageName(), status.getPackage());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InputServer")) {
            assertFalse(item.msg + ": " + item.throwable, item.type == Log.ERROR && item.msg.equals("handle packet"));
        }
    }
}
