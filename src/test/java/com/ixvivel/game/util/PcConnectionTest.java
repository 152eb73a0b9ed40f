package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import adbd.AdbDaemon;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.input.EventHub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.detect.WriteScheduler;
import standin.DeviceStandIn;

/**
 * B16: the PC link (USB: the PC's frames through the input server; no activation: both ways through
 * the in-app engine's device link), and its framing. In: 4-byte little-endian length, then JSON, joined across pieces.
 * Out: the same framing, cut into 0x0C device frames written to the connected device.
 */
@RunWith(RobolectricTestRunner.class)
public class PcConnectionTest extends DeviceScreensSetup.FromTheStart {
    /** A PC frame: 4-byte little-endian length, then the JSON. */
    public static byte[] frame(String json) {
        return frame(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A PC frame of bytes, such as the deflated intensity that follows INTENSITY_DATA. */
    public static byte[] frame(byte[] text) {
        int length = text.length + 4;
        byte[] out = new byte[length];
        out[0] = (byte) length;
        out[1] = (byte) (length >> 8);
        System.arraycopy(text, 0, out, 4, text.length);
        return out;
    }

    @Test
    public void usbModeServerHandsThePcFramesToTheApp() throws Exception {
        // Job B16, activated (USB) mode: from the app's start and activation through adbd, the mouse
        // the user connects on the device tab is linked by the input server; the PC's HELLO the
        // mouse sends reaches the server's link, which hands it on to the app's PC link.
        try (AdbDaemon adbd = new AdbDaemon("482913")) {
            DeviceScreensSetup.activate(adbd, "482913");
            DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
            DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"2.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
            WriteScheduler link = DeviceScreensSetup.connectActivated(tab, "Mouse", "00:11:22:33:44:56", standIn);
            standIn.notifyApp(link.gatt, shadowOf(link.gatt).getGattCallback(), DeviceStandIn.rawFrame(frame("{\"cmd\":\"HELLO\"}")));
            PcConnection pc = PcConnection.getInstance();
            waitFor(() -> pc.connected);
            EventHub.stopReading();
        }
    }

    @Test
    public void noActivationModeSendsToThePcThroughTheLinkedDevice() throws Exception {
        // Job B16, no-activation mode: through the mouse the user connected from the device tab, the
        // PC's HELLO (in two device frames) is joined and handled; a garbled frame puts the link out
        // of step, and the app asks the PC to sync through the mouse; after the PC's sync marker its
        // game list (two games) is read.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"2.0\"}", DeviceScreensSetup.SERVICE, DeviceScreensSetup.RX, DeviceScreensSetup.TX);
        BluetoothGatt gatt = DeviceScreensSetup.connectFromTab(tab, "Mouse", "00:11:22:33:44:55", standIn).gatt;

        BluetoothGattCallback appSide = shadowOf(gatt).getGattCallback();
        ByteArrayOutputStream toDevice = recordWrites(gatt);
        PcConnection pc = PcConnection.getInstance();
        byte[] hello = frame("{\"cmd\":\"HELLO\"}");
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(Arrays.copyOfRange(hello, 0, 6)));
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(Arrays.copyOfRange(hello, 6, hello.length)));
        waitFor(() -> pc.connected);
        assertEquals(0, pc.recvSize);

        // a length below its own 4-byte header
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(new byte[]{1, 0, 0, 0, 'x'}));
        assertEquals("SYNC", pcFrameSent(toDevice, "{\"cmd\":\"SYNC\"").getString("cmd"));
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame("SYNC!@#$%^".getBytes(StandardCharsets.US_ASCII)));
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(frame(
                "{\"cmd\":\"GAMES\",\"games\":[{\"name\":\"One\",\"id\":\"1\"},{\"name\":\"Two\",\"id\":\"2\"}]}")));
        waitFor(() -> pc.getGames().size() == 2);
        assertEquals("Two", ((PcConnection.GameEntry) pc.getGames().get(1)).name);
    }

    /** Notes what the app writes to the device behind the GATT, passing each write on to the app. */
    public static ByteArrayOutputStream recordWrites(BluetoothGatt gatt) {
        BluetoothGattCallback appSide = shadowOf(gatt).getGattCallback();
        ByteArrayOutputStream toDevice = new ByteArrayOutputStream();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                toDevice.write(c.getValue(), 0, c.getValue().length);
                appSide.onCharacteristicWrite(g, c, status);
            }
        });
        return toDevice;
    }

    /**
     * Waits for the PC frame that starts with the given text among the device's writes. The app's
     * device frames are {type, length, ...}; the PC stream is the pieces of the 0x0C ones (at most 63 bytes).
     */
    public static JSONObject pcFrameSent(ByteArrayOutputStream toDevice, String start) throws Exception {
        AtomicReference<String> json = new AtomicReference<>();
        waitFor(() -> {
            byte[] sent = toDevice.toByteArray();
            ByteArrayOutputStream pc = new ByteArrayOutputStream();
            for (int p = 0, n; p + 1 < sent.length && (n = sent[p + 1] & 0xff) >= 2 && p + n <= sent.length; p += n) {
                if (sent[p] == 0x0c) {
                    assertTrue(n - 2 <= 63);
                    pc.write(sent, p + 2, n - 2);
                }
            }
            byte[] stream = pc.toByteArray();
            int at = new String(stream, StandardCharsets.ISO_8859_1).indexOf(start) - 4;
            int length = at < 0 ? 0 : (stream[at] & 0xff) | (stream[at + 1] & 0xff) << 8;
            if (at < 0 || stream.length < at + length) {
                return false;
            }
            json.set(new String(stream, at + 4, length - 4, StandardCharsets.UTF_8));
            return true;
        });
        return new JSONObject(json.get());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.ixvivel.game.WebStandIn.waitFor(done);
    }
}
