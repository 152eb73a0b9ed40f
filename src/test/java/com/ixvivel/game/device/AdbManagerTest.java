package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;

import adbd.AdbDaemon;
import app.floatview.OverlaySetup;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.game.WebStandIn;
import com.miracletek.game.R;

import java.util.concurrent.TimeUnit;

import app.floatview.ActivationGuideView;
import app.weapon.InputHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** D8: a port not found in time is typed on the guide's port pad; then pairing, connecting and the start command bring the server up. */
@RunWith(RobolectricTestRunner.class)
public class AdbManagerTest extends DeviceScreensSetup.FromTheStart {
    @Test
    public void portTypedWhenNoneIsFoundThenPairConnectAndStartTheInputServer() throws Exception {
        // Job D8: no connect port is announced within the guide's 5 s, so it shows its port pad; a port out
        // of range is refused, the one wireless debugging shows is taken; the pairing port is found, the code
        // pairs, the app's key connects, the start command runs the server's main, and the server takes the
        // callback of the client its broadcast brought to it.
        Application app = RuntimeEnvironment.getApplication();
        Activation.packageService();
        DeviceInfo client = DeviceInfo.getInstance();
        client.serverPort = Activation.freePort();
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            ActivationGuideView guide = Activation.openGuide();
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_input_adb_port).getVisibility());
            // its port field, the pad's keys and the search's continue say what they take and do
            assertEquals(java.util.Arrays.asList(app.getString(R.string.adb_guide_input_port), app.getString(R.string.my_private_configs_remote_delete),
                    app.getString(android.R.string.ok), app.getString(R.string.fv_guide_detect_again)), java.util.Arrays.asList(
                    ((TextView) guide.findViewById(R.id.adb_port_et_codes)).getHint().toString(), OverlaySetup.shownText(guide.findViewById(R.id.adb_port_btn_delete)),
                    OverlaySetup.shownText(guide.findViewById(R.id.adb_port_btn_input)), OverlaySetup.shownText(guide.findViewById(R.id.detect_adb_port_continue))));
            Activation.type(guide, "adb_port_code_", R.id.adb_port_btn_delete, "70000");
            Activation.tap(guide, R.id.adb_port_btn_input);
            assertEquals(app.getString(R.string.adb_guide_port_invalid), ShadowToast.getTextOfLatestToast());
            Activation.type(guide, "adb_port_code_", R.id.adb_port_btn_delete, String.valueOf(adbd.getConnectPort()));
            Activation.tap(guide, R.id.adb_port_btn_input);
            assertEquals(View.GONE, guide.findViewById(R.id.ll_input_adb_port).getVisibility());

            Activation.announce("_adb-tls-pairing._tcp", adbd.getPairingPort());
            Activation.pair(guide, adbd.pairingCode);
            assertEquals(1, adbd.commands.size());
            WebStandIn.waitFor(client::isConnected);
            WebStandIn.waitFor(() -> InputHub.getInstance().server.hasCallback());
        }
    }
}
