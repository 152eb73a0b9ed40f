package com.ixvivel.game.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import app.detect.BluetoothMouseDevice;
import app.detect.GameInputManager;
import standin.DeviceStandIn;

/** B14: a plugged dongle is linked and shown connected; Device.sendData reaches it through the relay's I/O thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {UsbRelayManagerTest.OrderedConnection.class, UsbRelayManagerTest.AllowingUsbManager.class})
public class UsbRelayManagerTest {
    /**
     * Notes the order in which the interface is released and the connection closed. With a stand-in
     * set, the bulk transfers reach it: written bytes are answered, reads take its answers and frames.
     */
    @Implements(UsbDeviceConnection.class)
    public static class OrderedConnection extends ShadowUsbDeviceConnection {
        static final List<String> calls = new ArrayList<>();
        static volatile DeviceStandIn dongle;
        static final LinkedBlockingQueue<byte[]> fromDongle = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (dongle == null) {
                return super.bulkTransfer(endpoint, buffer, length, timeout);
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                byte[] answer = dongle.answer(Arrays.copyOf(buffer, length));
                if (answer.length > 0) {
                    fromDongle.add(answer);
                }
                return length;
            }
            try {
                byte[] chunk = fromDongle.poll(timeout, TimeUnit.MILLISECONDS);
                if (chunk == null) {
                    return -1;
                }
                System.arraycopy(chunk, 0, buffer, 0, chunk.length);
                return chunk.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }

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

    /** The system's permission dialog, which the user answers with allow. */
    @Implements(UsbManager.class)
    public static class AllowingUsbManager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            grantPermission(device);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @After
    public void unplug() {
        OrderedConnection.dongle = null;
        UsbRelayManager relay = UsbRelayManager.getInstance();
        relay.relayId = -1;
        relay.close();
        OrderedConnection.calls.clear();
    }

    @Test
    public void pluggedDongleShowsConnectedAndItsFramesReachTheEngine() throws Exception {
        // Job B14: a plugged dongle is asked for, granted, linked by the input engine (no-activation
        // mode) and shown connected; a frame it sends reaches the engine's relay device.
        Application app = RuntimeEnvironment.getApplication();
        UsbRelayManager.instance = null;
        DeviceScreensSetup.init("Mouse", "");
        GameSettings.getInstance().setWithoutActivateMode(true);
        GameInputManager.getInstance().initialize(app);
        Device device = Device.getInstance();
        device.handler = new Handler(Looper.getMainLooper());
        DeviceInfo di = DeviceInfo.getInstance();
        // what RaApplication registers
        IntentFilter usb = new IntentFilter("com.ixvivel.game.device.action.USB_DEVICE_CONNECTED");
        usb.addAction("com.ixvivel.game.device.action.USB_DEVICE_DISCONNECTED");
        app.registerReceiver(di.receiver, usb);
        app.registerReceiver(device.stateReceiver, new IntentFilter("com.ixvivel.input.api.action.DEV_STATE_CHANGED"));
        di.connect(true);
        MouseSettingsActivityTest.waitFor(di::isConnected);
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        UsbDevice dongle = dongle();
        shadowOf(usbManager).addOrUpdateUsbDevice(dongle, false);
        OrderedConnection.dongle = new DeviceStandIn("{\"r\":\"1.2\",\"battery\":66}", null, null, null);

        // Android creates the manifest's receiver for the ATTACHED broadcast.
        new UsbEventReceiver().onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dongle));
        UsbRelayManager relay = UsbRelayManager.getInstance();
        MouseSettingsActivityTest.waitFor(() -> relay.relayId >= 0);
        Device.DeviceEntry entry = device.getEntryById(relay.relayId);
        assertEquals(1, entry.channel);
        assertTrue(device.isStateConnected(entry.id));

        // The dongle's device info reaches the engine's relay device.
        OrderedConnection.fromDongle.add(DeviceStandIn.infoFrame(OrderedConnection.dongle.infoJson));
        BluetoothMouseDevice link = GameInputManager.getInstance().findDevice(entry.id);
        MouseSettingsActivityTest.waitFor(() -> link.battery == 66);
        assertEquals("1.2", link.revision);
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

    /** The dongle as the code looks for it: vendor 17224, product 2000, one interface, in and out; it relays a Mouse. */
    static UsbDevice dongle() {
        UsbInterface iface = new UsbInterface(0, 0, "relay", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "relay", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{iface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 17224, 2000, 0, 0, 0, "maker", "Mouse", "1.0",
                new UsbConfiguration[]{configuration}, "A1B2C3D4E5F6", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "A1B2C3D4E5F6";
                    }
                });
    }
}
