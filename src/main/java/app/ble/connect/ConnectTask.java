/*
 * Runs one connection attempt for an address on a BleClient. run builds a Connection from the
 * client's context, the address and the ConnectConfig, then records it in client.connections under
 * that address. The callback given to Connection keeps client.connected holding the latest device
 * and tries client.connect again on a disconnect or an error. It then forwards each event to the
 * caller's callback, when there is one.
 */
package app.ble.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;


import java.util.List;

public final class ConnectTask implements Runnable {
    public final String address;
    public final ConnectConfig config;
    public final ConnectionCallback callback;
    public final BleClient client;

    @Override
    public final void run() {
        // touching the static field makes sure Connection is initialized
        Object state = Connection.sharedState;
        Connection connection = new Connection(client.context,
                                             address, config, new ConnectionCallback() {
                @Override
                public void onDeviceChanged(String address, BleDevice device) {
                    // The entry is keyed by the task's address rather than the address argument,
                    // and the old entry is removed before the new device is stored.
                    client.connected.remove(ConnectTask.this.address);
                    client.connected.put(ConnectTask.this.address, device);
                    if (ConnectTask.this.callback != null) {
                        ConnectTask.this.callback.onDeviceChanged(address, device);
                    }
                }

                @Override
                public void onDisconnected(String address, BluetoothDevice device, int reason) {
                    // A reconnect is tried before the caller hears of the disconnect; a
                    // BleException is only printed, so the forwarding below still runs.
                    try {
                        client.connect(address);
                    } catch (BleException e) {
                        e.printStackTrace();
                    }
                    if (ConnectTask.this.callback != null) {
                        ConnectTask.this.callback.onDisconnected(address, device, reason);
                    }
                }

                @Override
                public void onConnecting(String address) {
                    if (ConnectTask.this.callback != null) {
                        ConnectTask.this.callback.onConnecting(address);
                    }
                }

                @Override
                public void onServicesDiscovered(String address, List<BluetoothGattService> services) {
                    if (ConnectTask.this.callback != null) {
                        ConnectTask.this.callback.onServicesDiscovered(address, services);
                    }
                }

                @Override
                public void onError(String address) {
                    // Errors get the same retry-then-forward handling as disconnects.
                    try {
                        client.connect(address);
                    } catch (BleException e) {
                        e.printStackTrace();
                    }
                    if (ConnectTask.this.callback != null) {
                        ConnectTask.this.callback.onError(address);
                    }
                }
            });
        // The connection is registered only after its constructor returns, keyed by the task's
        // address.
        client.connections.put(address, connection);
    }

    /**
     * The listener is kept as the forwarding target and may be null, since each forward checks it
     * first.
     */
    public ConnectTask(BleClient ble, String address, ConnectConfig config,
                        ConnectListener callback) {
        this.client = ble;
        this.address = address;
        this.config = config;
        this.callback = callback;
    }
}
