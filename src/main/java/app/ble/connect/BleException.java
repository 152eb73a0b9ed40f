package app.ble.connect;

/** A BLE connect request that cannot be made (no adapter, bad address). */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
