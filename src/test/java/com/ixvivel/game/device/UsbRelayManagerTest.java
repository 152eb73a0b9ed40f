package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.Device;
import com.miracletek.game.R;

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

/**
 * B14: a plugged dongle is granted, linked by the in-app engine and shown connected; a byte it
 * garbles makes the app sync with it; unplugged, it is released, then closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbRelayManagerTest.OrderedConnection.class, UsbRelayManagerTest.AllowingUsbManager.class})
public class UsbRelayManagerTest extends DeviceScreensSetup.FromTheStart {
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
        OrderedConnection.calls.clear();
        UsbRelayManager.getInstance().close();
        UsbRelayManager.instance = null;
    }

    @Test
    public void pluggedDongleIsLinkedSyncsAfterAGarbledByteAndIsReleasedThenClosed() throws Exception {
        // Job B14 without activation (switched on in the device tab's settings): the system's
        // broadcast for a plugged dongle asks for it, the user allows it, the in-app engine links
        // it and it shows connected; the frames it sends reach the engine's relay device. A byte it
        // garbles makes the app send it the sync request, whose answer is read past the marker.
        // Unplugged, the interface is released, then the connection closed, and it shows disconnected.
        Application app = RuntimeEnvironment.getApplication();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceScreensSetup.switchOnWithoutActivation(tab);
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        UsbDevice dongle = dongle();
        shadowOf(usbManager).addOrUpdateUsbDevice(dongle, false);
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.2\",\"battery\":66,\"cn\":2}", null, null, null);
        OrderedConnection.dongle = standIn;

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dongle));
        UsbRelayManager relay = UsbRelayManager.getInstance();
        Device device = Device.getInstance();
        DeviceScreensSetup.waitFor(() -> relay.relayId >= 0 && device.isStateConnected(relay.relayId));
        Device.DeviceEntry entry = device.getEntryById(relay.relayId);
        assertEquals(1, entry.channel);

        // The dongle's device info reaches the engine's relay device.
        OrderedConnection.fromDongle.add(DeviceStandIn.infoFrame(standIn.infoJson));
        BluetoothMouseDevice link = GameInputManager.getInstance().findDevice(entry.id);
        DeviceScreensSetup.waitFor(() -> link.battery == 66);
        assertEquals("1.2", link.revision);
        // Its second key slot, tapped on the tab, goes out to it through the engine.
        RecyclerView slots = tab.rootView.findViewById(R.id.devtab_slot_list);
        DeviceScreensSetup.waitFor(() -> slots.getAdapter().getItemCount() == 2 && slots.isShown());
        OverlaySetup.tap(DeviceScreensSetup.row(slots, 1));
        DeviceScreensSetup.waitFor(() -> received(standIn, new byte[]{3, 4, 0, 2}));

        // command 15 is none
        standIn.infoJson = "{\"r\":\"1.2\",\"battery\":65,\"cn\":2}";
        OrderedConnection.fromDongle.add(new byte[]{0x0f, 2});
        DeviceScreensSetup.waitFor(() -> link.battery == 65);
        assertTrue(received(standIn, new byte[]{7, 2}));
        assertFalse(relay.ioThread.syncing);

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, dongle));
        DeviceScreensSetup.waitFor(() -> relay.connection == null && !device.isStateConnected(entry.id));
        assertEquals(Arrays.asList("release", "close"), OrderedConnection.calls);
    }

    private static boolean received(DeviceStandIn dongle, byte[] frame) {
        synchronized (dongle.received) {
            return dongle.received.stream().anyMatch(sent -> Arrays.equals(frame, sent));
        }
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
