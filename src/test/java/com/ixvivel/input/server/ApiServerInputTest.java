package com.ixvivel.input.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.weapon.InputHub;

import com.ixvivel.input.EventHub;

import input.protocol.DeviceInfoMessage;
import input.protocol.GrabMessage;
import input.protocol.KeyedFlagPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D4: grab through the event hub, hub commands out, hub frames in as touches of the device's slots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerInputTest {
    @Test
    public void grabAndHubFramesBecomeTouches() throws Exception {
        // Job D4: a grab request grabs the devices, and hub frames become touches on the virtual device.
        ApiServer server = new ApiServer("com.miracletek.game");
        InputHub.getInstance().server = server;

        EventHub.attached = false;
        assertFalse(((GrabMessage) server.handlePacket(new GrabMessage(true))).enabled);
        EventHub.attached = true;
        assertTrue(((GrabMessage) server.handlePacket(new GrabMessage(true))).enabled);
        assertTrue(EventHub.grabbed);

        // A relay device in slot 0, then a command for it through the hub.
        server.handlePacket(new DeviceInfoMessage(0, "RELAY:pad", null, null, null, null, null, null, 0, false));
        byte[] command = {3, 4, 2, 1};
        server.handlePacket(new KeyedFlagPayload(0, "RELAY:pad", true, command));
        InputHub.executor.submit(() -> null).get();
        assertEquals(3, EventHub.sent.get(EventHub.sent.size() - 1)[0]);

        // The device presses button 3 at (256, 512), moves, then lets go.
        EventHub.feed(0, new byte[]{0x04, 3, 0x00, 0x21, 0x00});
        EventHub.readEvents(true, 0, server);
        int key = 3;
        assertEquals(0, server.slots[key].state);
        assertEquals(256f, server.slots[key].point.x, 0f);
        assertEquals(512f, server.slots[key].point.y, 0f);
        EventHub.feed(0, new byte[]{0x14, 3, 0x10, 0x21, 0x00});
        EventHub.feed(0, new byte[]{0x24, 3, 0x10, 0x21, 0x00});
        EventHub.readEvents(true, 0, server);
        assertEquals(1, server.slots[key].state);
        assertEquals(272f, server.slots[key].point.x, 0f);
        assertEquals(-1, server.slots[key].pointerId);
    }
}
