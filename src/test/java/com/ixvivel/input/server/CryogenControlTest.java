package com.ixvivel.input.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.detect.BluetoothMouseDevice;

import input.protocol.DeviceInfoMessage;
import input.protocol.ModePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D6: the cooler goes off below the threshold and back on above it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryogenControlTest {
    @Test
    public void coolerFollowsTheCpuTemperature() {
        // Job D6: the server's cooler rule follows the CPU temperature
        ApiServer server = new ApiServer("com.miracletek.game");
        server.handlePacket(new DeviceInfoMessage(1, "RELAY:COOLER-1", null, null, null, null, null, null, 0, false));
        BluetoothMouseDevice cooler = server.findDevice(1);
        server.handlePacket(new ModePacket(15, 30, 40, 0, true, true));

        server.setCpuTemp("30");
        assertTrue(server.cryogenAutoOff);
        assertFalse(cooler.isOnline);

        server.setCpuTemp("39.5");
        assertTrue(server.cryogenAutoOff);

        server.setCpuTemp("45000");
        assertFalse(server.cryogenAutoOff);
        assertTrue(cooler.isOnline);

        // switching the rule off while it holds the cooler off gives the cooler back
        server.setCpuTemp("30");
        assertFalse(cooler.isOnline);
        server.handlePacket(new ModePacket(15, 30, 40, 0, false, true));
        assertFalse(server.cryogenAutoOff);
        assertTrue(cooler.isOnline);
        assertTrue(server.cryogenTimer == null);
    }
}
