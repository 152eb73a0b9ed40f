package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.InputServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * B16: the PC link's framing. In: 4-byte little-endian length, then JSON, joined across pieces.
 * Out: the same framing, cut into 0x0C device frames written to the connected device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PcConnectionTest {
    private static byte[] frame(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        int length = text.length + 4;
        byte[] out = new byte[length];
        out[0] = (byte) length;
        out[1] = (byte) (length >> 8);
        System.arraycopy(text, 0, out, 4, text.length);
        return out;
    }

    @Test
    public void framesAreJoinedAndSentThroughTheDevice() throws Exception {
        // Job B16: framed JSON commands from the PC are joined and replies go out through the device.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        InputServerStandIn server = new InputServerStandIn();
        DeviceInfo di = DeviceInfo.getInstance();
        di.context = app;
        di.serverPort = server.server.getLocalPort();
        di.connect(true);
        for (int i = 0; i < 100 && !di.isConnected(); i++) {
            Thread.sleep(50);
        }
        Device.DeviceEntry entry = new Device.DeviceEntry();
        entry.id = 0;
        entry.state = 2;
        entry.address = "11:22:33:44:55:66";
        Device.getInstance().entries.add(entry);

        PcConnection pc = new PcConnection();
        // A HELLO that arrives in two pieces is joined and handled once it is whole.
        byte[] hello = frame("{\"cmd\":\"HELLO\"}");
        pc.onDataReceived(Arrays.copyOfRange(hello, 0, 6));
        pc.onDataReceived(Arrays.copyOfRange(hello, 6, hello.length));
        for (int i = 0; i < 100 && !pc.connected; i++) {
            Thread.sleep(20);
        }
        assertTrue(pc.connected);
        assertEquals(0, pc.recvSize);

        // A long command to the PC leaves in 0x0C frames of at most 63 bytes and arrives whole.
        String json = "{\"cmd\":\"SET_INTENSITY\",\"id\":3,\"intensity\":42,\"intensity_left\":40,\"intensity_right\":44}";
        pc.sendString(json);
        byte[] sent = new byte[0];
        for (int i = 0; i < 100 && sent.length < json.length() + 4; i++) {
            Thread.sleep(50);
            sent = server.sentToDevices();
        }
        server.server.close();
        assertEquals(json.length() + 4, (sent[0] & 0xff) | (sent[1] & 0xff) << 8);
        assertEquals(42, new JSONObject(new String(sent, 4, sent.length - 4, StandardCharsets.UTF_8)).getInt("intensity"));
    }
}
