package app.ble.connect;

import android.bluetooth.BluetoothGatt;

/** A connected BLE device: its address and the GATT link to it. */
public final class BleDevice {
    public final String address;
    public final BluetoothGatt gatt;

    public BleDevice(String address, BluetoothGatt gatt) {
        this.address = address;
        this.gatt = gatt;
    }
}
