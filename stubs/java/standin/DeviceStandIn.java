/*
 * Stands in for the accessory hardware the app links to (the BLE mouse / cooler and the USB relay
 * dongle), which is not in the tree. It speaks the device side of the frame protocol the app's
 * links read (type byte, length): it answers a sync request (07 02) with the "SYNC!@#$%^" marker
 * and its device-info JSON (type 2), a keep-alive ping (00 02) with the JSON, and it can send
 * touch (type 4), key state (type 6), data (type 11) and raw (type 12) frames. Over BLE it is the
 * GATT server: one service with a write and a notify characteristic (each notify/indicate one
 * carries the CCCD), and optionally the OTA service (identify and block characteristics), where it
 * asks the app for firmware blocks by number.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DeviceStandIn {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final byte[] SYNC_MARKER = "SYNC!@#$%^".getBytes(StandardCharsets.US_ASCII);

    public String infoJson;
    /** Every frame the app wrote to the device, in order. */
    public final List<byte[]> received = new ArrayList<>();

    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic writeCharacteristic;
    public final BluetoothGattCharacteristic notifyCharacteristic;

    public DeviceStandIn(String infoJson, UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        this.infoJson = infoJson;
        this.service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        this.writeCharacteristic = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        this.notifyCharacteristic = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        this.notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        this.service.addCharacteristic(this.writeCharacteristic);
        this.service.addCharacteristic(this.notifyCharacteristic);
    }

    public BluetoothGattCharacteristic otaBlockCharacteristic;

    /** Adds the OTA service: the app writes the 16-byte identify, then each block ({n lo, n hi, data}). */
    public BluetoothGattService addOta(UUID serviceUuid, UUID identifyUuid, UUID blockUuid) {
        BluetoothGattService ota = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{identifyUuid, blockUuid}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            ota.addCharacteristic(c);
            this.otaBlockCharacteristic = c;
        }
        return ota;
    }

    /** OTA: asks the app for firmware block n (little-endian) on the block characteristic. */
    public void requestBlock(BluetoothGatt gatt, BluetoothGattCallback callback, int n) {
        this.otaBlockCharacteristic.setValue(new byte[]{(byte) n, (byte) (n >> 8)});
        callback.onCharacteristicChanged(gatt, this.otaBlockCharacteristic);
    }

    /** Type 2 frame: the 12-bit length is split over the high nibble of byte 0 and byte 1. */
    public static byte[] infoFrame(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        int length = text.length + 2;
        byte[] frame = new byte[length];
        frame[0] = (byte) (((length >> 4) & 0xF0) | 2);
        frame[1] = (byte) (length & 0xFF);
        System.arraycopy(text, 0, frame, 2, text.length);
        return frame;
    }

    /** Type 4 frame: key index touches (group 0 down, 1 move, 2 up) at 12-bit x, y; byte 3 holds both top nibbles. */
    public static byte[] touchFrame(int group, int index, int x, int y) {
        return new byte[]{(byte) ((group << 4) | 4), (byte) index, (byte) x, (byte) (((x >> 8) & 0x0F) | ((y >> 4) & 0xF0)), (byte) y};
    }

    public static byte[] keyStateFrame(int button, int state, int param1, int param2) {
        return new byte[]{6, 6, (byte) button, (byte) state, (byte) param1, (byte) param2};
    }

    public static byte[] dataFrame(int flag, byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = 11;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) flag;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    public static byte[] rawFrame(byte[] data) {
        byte[] frame = new byte[data.length + 2];
        frame[0] = 12;
        frame[1] = (byte) frame.length;
        System.arraycopy(data, 0, frame, 2, data.length);
        return frame;
    }

    /** Takes bytes the app wrote and returns the device's answer (possibly empty). */
    public byte[] answer(byte[] written) {
        this.received.add(written);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (written.length >= 2 && written[0] == 7 && written[1] == 2) {
            out.write(SYNC_MARKER, 0, SYNC_MARKER.length);
            byte[] info = infoFrame(this.infoJson);
            out.write(info, 0, info.length);
        } else if (written.length >= 2 && written[0] == 0 && written[1] == 2) {
            byte[] info = infoFrame(this.infoJson);
            out.write(info, 0, info.length);
        }
        return out.toByteArray();
    }

    /** Over BLE: sends a frame to the app as a notification on the notify characteristic. */
    public void notifyApp(BluetoothGatt gatt, BluetoothGattCallback callback, byte[] frame) {
        synchronized (this.notifyCharacteristic) {
            this.notifyCharacteristic.setValue(frame);
            callback.onCharacteristicChanged(gatt, this.notifyCharacteristic);
        }
    }
}
