package selmevo;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

/** The GATT side of a SelmeVo upgrade: the characteristic the firmware goes to. */
public class GattSession {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothGattCharacteristic characteristic;
}
