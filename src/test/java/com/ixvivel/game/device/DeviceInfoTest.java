package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adbd.AdbDaemon;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.ixvivel.game.WebStandIn;
import com.ixvivel.input.server.ApiServer;
import com.ixvivel.input.server.PacketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.floatview.OverlayManager;
import app.weapon.InputHub;

/** D2: the app's input client connects to the activated server, sends, and reconnects after the server went away. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends DeviceScreensSetup.FromTheStart {
    private static long stateChanges() {
        return app.floatview.OverlaySetup.broadcasts().stream()
                .filter(i -> "com.ixvivel.game.input_client.action.STATE_CHANGED".equals(i.getAction())).count();
    }

    @Test
    public void clientConnectsSendsAndReconnectsToTheServerStartedAgain() throws Exception {
        // Job D2: at the app's start no server answers yet and the client keeps trying; activation starts
        // one, whose INPUT_SERVER_STARTED has the client connect (the server's answer to its check read back)
        // and send its start packets; the system's battery broadcast becomes a send. When the server goes
        // away the next send drops the link and the client keeps trying; activated again, it reconnects.
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo client = DeviceInfo.getInstance();
        client.serverPort = Activation.freePort();
        WebStandIn.waitFor(() -> client.clientState == 1 && client.handler.hasCallbacks(client.relayListener));
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            Activation.fromTheGuide(adbd);
            ApiServer server = InputHub.getInstance().server;
            WebStandIn.waitFor(() -> server.shellBridge.ready);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
            WebStandIn.waitFor(() -> server.batteryTemp == 36.5f);
            long connected = stateChanges();

            // The server goes away: its channel closes, and the app reads the end of its link.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof PacketServer) {
                    ((PacketServer) thread).close();
                }
            }
            client.socket.shutdownInput();
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 371));
            WebStandIn.waitFor(() -> client.clientState == 1 && stateChanges() > connected);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            DeviceInfo.commandExecutor.submit(() -> null).get(60, TimeUnit.SECONDS);
            assertFalse(client.isConnected());

            // Activated again from the guide still open, the new server's start brings the client back.
            Activation.pair(OverlayManager.getInstance().guideView, adbd.pairingCode);
            WebStandIn.waitFor(client::isConnected);
            ApiServer again = InputHub.getInstance().server;
            assertTrue(again != server);
            WebStandIn.waitFor(() -> again.shellBridge.ready);
            assertEquals(2, adbd.commands.size());
        }
    }
}
