package app.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * The app's one BLE client (BluetoothHelper creates it): connects to devices by address, one
 * Connection each, and keeps the connected devices by address.
 */
public final class BleClient {
    public static BleClient instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HashMap<String, BleDevice> connected = new HashMap<>();
    public final HashMap<String, Connection> connections = new HashMap<>();
    public final HashMap<String, ConnectListener> listeners = new HashMap<>();

    public BleClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BleClient getInstance(Context context) {
        if (instance == null) {
            instance = new BleClient(context);
        }
        return instance;
    }

    /** Connects again with the listener and config the address had. */
    public void connect(String address) throws BleException {
        connect(address, new ConnectConfig(new ConnectConfig.Builder(address)), listeners.get(address));
    }

    public void connect(String address, ConnectConfig config, ConnectListener listener) throws BleException {
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new BleException("cannot connect to " + address);
        }
        listeners.put(address, listener);
        handler.post(new ConnectTask(this, address, config, listener));
    }

    /** Closes the connection of the address; it does not reconnect. */
    public void disconnect(String address) {
        listeners.remove(address);
        Connection connection = connections.remove(address);
        connected.remove(address);
        if (connection != null) {
            connection.close();
        }
    }
}
