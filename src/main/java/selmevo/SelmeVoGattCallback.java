/*
 * Adapts BLE connection events to a DFU listener, passing connecting, disconnect and error events
 * straight through. On service discovery it looks for one target characteristic, stores it in the
 * shared session and reports either success or an invalid device.
 */
package selmevo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import blecore.BleConnection;

import java.util.List;

import dfu.DfuListener;
import app.ble.connect.ConnectListener;

public final class SelmeVoGattCallback implements ConnectListener {

    public final GattSession gattHolder;
    public final DfuListener dfuCallback;

    public SelmeVoGattCallback(BleSession gattHolder, DfuListener callback) {
        this.gattHolder = gattHolder;
        this.dfuCallback = callback;
    }

    @Override
    public final void onConnecting(final String uuid) {
        dfuCallback.OnConnecting(uuid);
    }

    @Override
    public final void onServicesDiscovered(String uuid, List<BluetoothGattService> services) {
        // The cast holds because the constructor only accepts a BleSession.
        BleSession session = (BleSession) gattHolder;
        // 遍历获取当前服务下所有特征值
        session.characteristic = null;
        for (BluetoothGattService bluetoothGattService : services) {
            if (bluetoothGattService.getUuid().toString().equalsIgnoreCase("0000fee0-0000-1000-8000-00805f9b34fb")) {
                for (BluetoothGattCharacteristic characteristic : bluetoothGattService.getCharacteristics()) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase("0000fee1-0000-1000-8000-00805f9b34fb")) {
                        session.characteristic = characteristic;
                        // Later writes to this characteristic expect no response from the device.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                }
            }
        }

        if (session.characteristic != null) {
            // The ready step is queued on the session's handler and runs later, not inside this
            // callback.
            session.handler.post(new SessionReadyRunnable(session));
            dfuCallback.OnConnectSuccess();
        } else {
            dfuCallback.OnInvalidDevice();
        }
    }

    @Override
    public final void onDisconnected(String uuid, BluetoothDevice device, int code) {
        dfuCallback.OnDisconnect(uuid, device, code);
    }

    /**
     * Received data is ignored here.
     */
    public final void onDataReceived(String uuid, BleConnection data) {
    }

    @Override
    public final void onError(String uuid) {
        // Any error is reported to the listener as a timeout.
        dfuCallback.OnTimeout(uuid);
    }
}
