package app.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import input.protocol.DeviceInfoMessage;
import input.protocol.KeyedFlagPayload;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DeviceStandIn;

/** D3: the device stand-in, linked over BLE and over the relay, reaches state 2 and exchanges frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceLinksTest {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    @Test
    public void bleLinkConnectsAndReadsDeviceInfo() throws Exception {
        // Job D3: BLE link to the stand-in reaches state 2 and reads its device info
        String address = "00:11:22:33:44:55";
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Mouse");
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"2.1\",\"battery\":77}", SERVICE, WRITE, NOTIFY);
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(RuntimeEnvironment.getApplication());

        engine.dispatchCommand(new DeviceInfoMessage(1, address, SERVICE.toString(), WRITE.toString(),
                NOTIFY.toString(), null, null, null, 5000, false));
        WriteScheduler link = (WriteScheduler) engine.findDevice(1);
        BluetoothGatt gatt = link.gatt;
        shadowOf(gatt).addDiscoverableService(standIn.service);
        shadowOf(gatt).allowCharacteristicNotification(standIn.notifyCharacteristic);
        shadowOf(gatt).notifyConnection(address);
        assertEquals(2, link.getConnectionState());

        link.onRawData(new byte[]{0, 2});
        standIn.notifyApp(gatt, link.gattCallback, standIn.answer(shadowOf(gatt).getLatestWrittenBytes()));
        waitFor(link, 77);
        assertEquals("2.1", link.revision);
    }

    @Test
    public void relayLinkConnectsAndReadsDeviceInfo() throws Exception {
        // Job D3: relay link to the stand-in reaches state 2 and reads its device info
        DeviceStandIn standIn = new DeviceStandIn("{\"r\":\"1.4\",\"battery\":55}", SERVICE, WRITE, NOTIFY);
        GameInputManager engine = GameInputManager.getInstance();
        engine.initialize(RuntimeEnvironment.getApplication());

        engine.dispatchCommand(new DeviceInfoMessage(2, "RELAY:Dongle", null, null, null, null, null, null, 0, false));
        RelayDevice link = (RelayDevice) engine.findDevice(2);
        for (int i = 0; i < 100 && link.getConnectionState() != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, link.getConnectionState());
        assertEquals("Dongle", link.getName());

        engine.dispatchCommand(new KeyedFlagPayload(2, "RELAY:Dongle", true, standIn.answer(new byte[]{0, 2})));
        waitFor(link, 55);
        assertEquals("1.4", link.revision);
    }

    static void waitFor(BluetoothMouseDevice link, int battery) throws InterruptedException {
        for (int i = 0; i < 100 && link.battery != battery; i++) {
            Thread.sleep(20);
        }
        assertEquals(battery, link.battery);
    }
}
