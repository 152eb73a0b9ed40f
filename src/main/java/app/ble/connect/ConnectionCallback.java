package app.ble.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Events of one BLE Connection. ConnectListener is the same interface under the name the clients'
 * callers give it; the events a caller does not need have empty defaults.
 */
public interface ConnectionCallback {
    default void onDeviceChanged(String address, BleDevice device) {
    }

    default void onDisconnected(String address, BluetoothDevice device, int reason) {
    }

    default void onConnecting(String address) {
    }

    default void onServicesDiscovered(String address, List<BluetoothGattService> services) {
    }

    default void onError(String address) {
    }
}
