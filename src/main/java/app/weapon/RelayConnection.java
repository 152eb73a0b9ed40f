/*
 * MouseDevice for relay addresses that tracks the current address and one ConnectThread.
 * onDeviceInfo rebroadcasts DEV_STATE_CHANGED when already connected to the same address.
 * Otherwise it stores the address, sets state 1 and replaces the thread with a new one that sets
 * state 2 on completion. onUpdate sets state 0 and drops the thread. A superseded thread sees it
 * is no longer current and returns without touching the state.
 */
package app.weapon;

import com.ixvivel.input.server.ApiServer;

import Core2.DeviceUtils;

public final class RelayConnection extends MouseDevice {
    public String address2;
    public ConnectThread connectThread;

    public RelayConnection(int id, ApiServer apiServer) {
        super(id, apiServer);
        this.address2 = null;
        this.connectThread = null;
    }

    @Override
    public final String getAddress() {
        return this.address2;
    }

    @Override
    public final String getDeviceName() {
        if (DeviceUtils.isRelayAddress(this.address2)) {
            // Returns the address after its first six characters.
            return this.address2.substring(6);
        }
        return null;
    }

    @Override
    public final void onDeviceInfo(String address, String name, String model, String vendor, String version, String serial, String token, int type, boolean reconnect) {
        Logger.logInfo("connect relay device: " + address);
        boolean connected = this.isConnected();
        ApiServer service = this.service;
        if (connected && address.equals(this.address2)) {
            service.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", this.index, null);
        } else {
            this.address2 = address;
            this.setState(1);
            ConnectThread thread = this.connectThread;
            if (thread != null) {
                // waits for any holder of the thread's monitor
                synchronized (thread) {
                }
                // Dropping the reference makes the old thread's identity check fail, so it cannot
                // set state 2 for the new address.
                this.connectThread = null;
            }
            this.connectThread = new ConnectThread();
            this.connectThread.start();
        }
        // Runs after either branch, announcing the top app whenever the server reports a non-empty
        // package.
        if (!service.getTopAppPackage().isEmpty()) {
            service.sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
            return;
        }
    }

    @Override
    public final void onUpdate() {
        this.setState(0);
        ConnectThread connectThread = this.connectThread;
        if (connectThread != null) {
            // waits for any holder of the thread's monitor
            synchronized (connectThread) {
            }
            this.connectThread = null;
        }
    }

    public final class ConnectThread
    extends Thread {
        ConnectThread() {
        }

        @Override
        public final void run() {
            this.setName("ConnectThread");
            RelayConnection connection = RelayConnection.this;
            ConnectThread connectThread = connection.connectThread;
            // A thread replaced by onDeviceInfo or cleared by onUpdate exits here without changing
            // the state.
            if (connectThread != this) {
                return;
            }
            // waits for any holder of the thread's monitor
            synchronized (connectThread) {
            }
            connection.connectThread = null;
            // State 2 follows the state 1 set in onDeviceInfo, and only the current thread can set
            // it.
            connection.setState(2);
        }
    }

}
