/*
 * Opens a GATT link to one device address as soon as it is constructed and reports each stage
 * through ConnectionCallback: onConnecting first, then onDeviceChanged and a service discovery
 * request once connected, onServicesDiscovered when discovery finishes, and onDisconnected when
 * the link drops without close() having been called. A main-looper timeout, posted before
 * connectGatt, calls onError unless a connected state or close() cancels it first. The closed flag
 * set by close() keeps a later disconnect event from closing the GATT again or reporting it. write
 * works only once connectGatt has returned a non-null gatt.
 */
package app.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.android.compat.FrameworkApiHelper;

/**
 * One GATT link: connects on creation, discovers the services once connected and reports to its
 * callback. Without a connection within the config's timeout it reports an error.
 */
public final class Connection {
    /** Shared by all connections; touching it initialises the class. */
    public static final Object sharedState = new Object();

    public final String address;
    public final ConnectConfig config;
    public final ConnectionCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothGatt gatt;
    public boolean closed = false;

    /**
     * Runs on the main looper after config.timeout milliseconds; it is cancelled only by a
     * connected state or by close().
     */
    public final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            callback.onError(address);
        }
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Cancel the pending timeout first, so a link that connects never also reports
                // onError.
                handler.removeCallbacks(timeout);
                callback.onDeviceChanged(address, new BleDevice(address, g));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !closed) {
                g.close();
                callback.onDisconnected(address, g.getDevice(), status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            callback.onServicesDiscovered(address, g.getServices());
        }
    };

    public Connection(Context context, String address, ConnectConfig config, ConnectionCallback callback) {
        this.address = address;
        this.config = config;
        this.callback = callback;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        callback.onConnecting(address);
        // Posted before connectGatt, so a connection that completes very quickly still finds the
        // timeout there to remove.
        handler.postDelayed(timeout, config.timeout);
        gatt = FrameworkApiHelper.connectGatt(device, context, gattCallback);
    }

    /** Writes one packet to a characteristic of this link. */
    public boolean write(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (gatt == null) {
            return false;
        }
        // The value is stored on the characteristic and writeCharacteristic sends that stored
        // value, so the two calls must stay in this order; the result is false if no GATT exists
        // yet or the write could not be started.
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    public void close() {
        closed = true;
        handler.removeCallbacks(timeout);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }
}
