package dfu;

import android.bluetooth.BluetoothDevice;

/** Connection events of a type-2 (SelmeVo) firmware upgrade. */
public interface DfuListener {
    void OnConnecting(String uuid);

    void OnConnectSuccess();

    void OnInvalidDevice();

    void OnDisconnect(String uuid, BluetoothDevice device, int code);

    void OnTimeout(String uuid);
}
