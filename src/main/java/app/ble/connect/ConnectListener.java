package app.ble.connect;

/** ConnectionCallback under the name BleClient.connect and ConnectTask give it. */
public interface ConnectListener extends ConnectionCallback {
}
