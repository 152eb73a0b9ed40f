package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvivel.game.device.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** B16: the PC link's framing (4-byte little-endian length, then JSON) in both directions. */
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
    public void framesAreSplitJoinedAndWritten() throws Exception {
        DeviceInfo.getInstance().context = RuntimeEnvironment.getApplication();
        PcConnection pc = new PcConnection();

        // A HELLO that arrives in two pieces is joined and handled once it is whole.
        byte[] hello = frame("{\"cmd\":\"HELLO\"}");
        pc.onDataReceived(Arrays.copyOfRange(hello, 0, 6));
        assertEquals(6, pc.recvSize);
        pc.onDataReceived(Arrays.copyOfRange(hello, 6, hello.length));
        for (int i = 0; i < 100 && !pc.connected; i++) {
            Thread.sleep(20);
        }
        assertTrue(pc.connected);
        assertEquals(0, pc.recvSize);

        // A command to the PC goes out with the same framing.
        pc.sendString("{\"cmd\":\"RESET_INTENSITY\"}");
        int length = (pc.sendBuffer[0] & 0xff) | (pc.sendBuffer[1] & 0xff) << 8;
        assertEquals(pc.sendSize, length);
        JSONObject sent = new JSONObject(new String(pc.sendBuffer, 4, length - 4, StandardCharsets.UTF_8));
        assertEquals("RESET_INTENSITY", sent.getString("cmd"));
    }
}
