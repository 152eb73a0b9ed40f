package blecore;

/** Data a BLE connection received: the characteristic it came from and its bytes. */
public final class BleConnection {
    public final String uuid;
    public final byte[] value;

    public BleConnection(String uuid, byte[] value) {
        this.uuid = uuid;
        this.value = value;
    }
}
