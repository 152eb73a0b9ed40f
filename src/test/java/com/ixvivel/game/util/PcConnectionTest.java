package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceScreensSetup;
import com.ixvivel.input.server.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.detect.GameInputManager;
import app.floatview.DbManager;
import app.weapon.InputHub;
import input.protocol.DeviceInfoMessage;
import standin.DeviceStandIn;

/**
 * B16: the PC link (USB: the PC's frames through the input server; no activation: both ways through
 * the in-app engine's device link), and its framing. In: 4-byte little-endian length, then JSON, joined across pieces.
 * Out: the same framing, cut into 0x0C device frames written to the connected device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PcConnectionTest {
    /** A PC frame: 4-byte little-endian length, then the JSON. */
    public static byte[] frame(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        int length = text.length + 4;
        byte[] out = new byte[length];
        out[0] = (byte) length;
        out[1] = (byte) (length >> 8);
        System.arraycopy(text, 0, out, 4, text.length);
        return out;
    }

    @Test
    public void usbModeServerHandsThePcFramesToTheApp() throws Exception {
        // Job B16, USB mode: the PC's frames a device sends inside the input server reach the app's PC link.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        DeviceInfo di = DeviceInfo.getInstance();
        di.context = app;
        app.registerReceiver(di.receiver, new IntentFilter("com.ixvivel.input.api.action.PC_DATA"));
        ApiServer server = new ApiServer("com.miracletek.game");
        // as ApiServer.start: the server's broadcasts go out through the app process's context
        server.shellBridge.context = app;
        InputHub.getInstance().server = server;
        server.handlePacket(new DeviceInfoMessage(0, "RELAY:pad", null, null, null, null, null, null, 0, false));

        // the device's bytes as the event hub hands them to the server's hub
        InputHub.getInstance().onProcessCmd(0, DeviceStandIn.rawFrame(frame("{\"cmd\":\"HELLO\"}")));
        PcConnection pc = PcConnection.getInstance();
        waitFor(() -> pc.connected);
    }

    @Test
    public void noActivationModeSendsToThePcThroughTheLinkedDevice() throws Exception {
        // Job B16, no-activation mode: the device the in-app engine links shows connected, so the
        // PC link's commands go out through it.
        Application app = RuntimeEnvironment.getApplication();
        GameSettings.getInstance().preferences = app.getSharedPreferences("ixvivel_pref", 0);
        GameSettings.getInstance().setWithoutActivateMode(true);
        DbManager.instance = new DbManager(app);
        Device device = Device.getInstance();
        device.context = app;
        device.handler = new Handler(Looper.getMainLooper());
        device.configs = new Gson().fromJson(new InputStreamReader(app.getAssets().open("devices/config.json")),
                Device.DeviceConfig[].class);
        DeviceInfo di = DeviceInfo.getInstance();
        di.context = app;
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(app);
        app.registerReceiver(device.stateReceiver, new IntentFilter("com.ixvivel.input.api.action.DEV_STATE_CHANGED"));
        di.connect(true);
        waitFor(di::isConnected);
        DeviceInfo.commandExecutor.submit(() -> null).get();

        // A mouse picked for Bluetooth on the device tab, then connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")).setName("Mouse");
        Device.DeviceEntry entry = device.allocateEntry(0, "Mouse");
        entry.address = "00:11:22:33:44:55";
        Device.DeviceConfig model = device.findConfigByName("Mouse");
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"2.0\"}", UUID.fromString(model.getService()),
                UUID.fromString(model.getRx()), UUID.fromString(model.getTx()));
        di.connectDevice(entry.id, entry.address);
        BluetoothGatt gatt = DeviceScreensSetup.connectStandIn(entry, standIn).gatt;
        waitFor(() -> device.getEntryById(entry.id).state == 2);

        // The PC's HELLO arrives in two device frames; it is joined and handled once it is whole.
        BluetoothGattCallback appSide = shadowOf(gatt).getGattCallback();
        ByteArrayOutputStream toDevice = recordWrites(gatt);
        PcConnection pc = PcConnection.getInstance();
        byte[] hello = frame("{\"cmd\":\"HELLO\"}");
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(Arrays.copyOfRange(hello, 0, 6)));
        standIn.notifyApp(gatt, appSide, DeviceStandIn.rawFrame(Arrays.copyOfRange(hello, 6, hello.length)));
        waitFor(() -> pc.connected);
        assertEquals(0, pc.recvSize);

        // A long command to the PC leaves in 0x0C frames of at most 63 bytes and arrives whole.
        String json = "{\"cmd\":\"SET_INTENSITY\",\"id\":3,\"intensity\":42,\"intensity_left\":40,\"intensity_right\":44}";
        pc.sendString(json);
        assertEquals(json, pcFrameSent(toDevice, "{\"cmd\":\"SET_INTENSITY\"").toString());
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
