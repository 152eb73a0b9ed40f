package app.detect;

import com.ixvivel.game.util.AppHelper;

import Core2.DeviceUtils;

public final class RelayDevice extends BluetoothMouseDevice {

    public RelayDevice(int deviceIndex, RemoteBase callback) {
        super(deviceIndex, callback);
    }

    @Override
    public String getAddress() {
        return deviceId;
    }

    @Override
    public String getName() {
        // The name is deviceId after its first six characters, and only when isRelayAddress
        // accepts it; otherwise null.
        if (DeviceUtils.isRelayAddress(deviceId)) {
            return deviceId.substring(6);
        }
        return null;
    }

    @Override
    public void onConfigChanged() {
        ConnectThread thread = connectThread;
        if (thread != null) {
            // Clearing the field under the thread's lock keeps that thread from moving to state 2.
            synchronized (thread) {
                connectThread = null;
            }
        }
        setConnectionState(0);
    }

    @Override
    public void onDeviceInfoReceived(String deviceId, String deviceName,
                                                      String deviceType, String deviceClass,
                                                      String linuxVersion, String firmwareVersion,
                                                      String hardwareVersion, int batteryPercent,
                                        boolean charging) {
        AppHelper.logChunked("connect relay device: " + deviceId);

        // deviceId must not be null. A repeat from the connected device only rebroadcasts state;
        // any other id resets to state 1 and starts a fresh ConnectThread.
        if (isConnected() && deviceId.equals(this.deviceId)) {
            callback.sendBroadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceIndex, null);
        } else {
            this.deviceId = deviceId;
            setConnectionState(1);

            ConnectThread thread = connectThread;
            if (thread != null) {
                synchronized (thread) {
                    connectThread = null;
                }
            }
            connectThread = new ConnectThread();
            connectThread.start();
        }

        // refresh which app is on top
        if (!callback.getTopAppPackage().isEmpty()) {
            callback.sendBroadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0, null);
        }
    }

    @Override
    public void onRawData(byte[] data) {
        callback.sendRelayData(this, data);
    }

    public String deviceId = null; // device id
    public ConnectThread connectThread = null;

    public final class ConnectThread extends Thread {

        @Override
        public void run() {
            setName("ConnectThread");

            // Moves to state 2 only while this is still the current thread, clearing the shared reference.
            synchronized (this) {
                if (connectThread != this) {
                    return;
                }
                connectThread = null;

                setConnectionState(2);
            }
        }

    }

}
