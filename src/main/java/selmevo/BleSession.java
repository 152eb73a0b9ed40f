package selmevo;

import java.io.File;

import app.ble.connect.BleClient;

/** One SelmeVo upgrade: the device address, the firmware file and the client that links them. */
public final class BleSession extends GattSession {
    public final BleClient client;
    public final String address;
    public final File file;
    public Runnable onReady;

    public BleSession(BleClient client, String address, File file) {
        this.client = client;
        this.address = address;
        this.file = file;
    }
}
