/*
 * Carries no fields of its own, built with 2 passed to Packet or read back from a Parcel; instance
 * is one prebuilt copy.
 */
package input.protocol;

import android.os.Parcel;

public final class ConnectionHandshake extends Packet {
    public static final ConnectionHandshake instance;

    static {
        instance = new ConnectionHandshake();
    }

    public ConnectionHandshake() {
        super(2);
    }

    public ConnectionHandshake(Parcel in) {
        super(in);
    }
}
