package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.ixvivel.game.util.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.DeviceStandIn;

/** B14: Device.sendData reaches the dongle through the relay's I/O thread, which takes its sync answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UsbRelayManagerTest.OrderedConnection.class)
public class UsbRelayManagerTest {
    /** Notes the order in which the interface is released and the connection closed. */
    @Implements(UsbDeviceConnection.class)
    public static class OrderedConnection extends ShadowUsbDeviceConnection {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface intf) {
            calls.add("release");
            return super.releaseInterface(intf);
        }

        @Implementation
        protected void close() {
            calls.add("close");
        }
    }

    @Test
    public void syncRequestGoesOutAndDongleAnswerIsRead() throws Exception {
        // Job B14: sendData goes out through the I/O thread; close releases the interface, then closes
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        UsbDevice dongle = dongle();
        shadowOf(usbManager).addOrUpdateUsbDevice(dongle, true);
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.0\"}", null, null, null);

        UsbRelayManager relay = UsbRelayManager.getInstance();
        relay.usbManager = usbManager;
        relay.usbDevice = dongle;
        relay.ioThread = relay.new UsbIoThread(dongle);
        relay.ioThread.syncing = true;

        Device.sendData(new byte[]{7, 2});
        byte[] sent = new byte[2];
        shadowOf(relay.connection).readOutgoingData(sent);
        assertArrayEquals(new byte[]{7, 2}, sent);

        // what the read loop hands on after a bulk read of the dongle's answer
        byte[] answer = standIn.answer(sent);
        relay.ioThread.onBytesReceived(answer.length, answer);
        assertFalse(relay.ioThread.syncing);

        relay.close();
        assertEquals(Arrays.asList("release", "close"), OrderedConnection.calls);
        assertNull(relay.connection);
        assertNull(relay.ioThread);
    }

    /** The dongle as the code looks for it: vendor 17224, product 2000, one interface, in and out. */
    static UsbDevice dongle() {
        UsbInterface iface = new UsbInterface(0, 0, "relay", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "relay", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{iface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 17224, 2000, 0, 0, 0, "maker", "Relay", "1.0",
                new UsbConfiguration[]{configuration}, "A1B2C3D4E5F6", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "A1B2C3D4E5F6";
                    }
                });
    }
}
