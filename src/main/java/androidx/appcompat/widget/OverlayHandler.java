package androidx.appcompat.widget;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/** GATT link helper for the device links (API 26+). */
public final class OverlayHandler {

    /** Asks for the LE 2M PHY in both directions; onPhyUpdate reports the outcome. */
    public static void prepareGatt(BluetoothGatt gatt) {
        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED);
    }
}
