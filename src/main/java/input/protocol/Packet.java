package input.protocol;

import android.os.Parcel;
import android.util.Base64;

/**
 * Base of every app/server packet. The type tag is the first int in the parcel; each subclass
 * writes its fields after it, and its reading constructor calls {@code super(in)} to take the tag.
 */
public abstract class Packet {
    /** Injection mode the server uses for the events it sends back into the input system (async). */
    public static final int LOOPBACK = 0;

    public final int type;

    public Packet(int type) {
        this.type = type;
    }

    public Packet(Parcel in) {
        this.type = in.readInt();
    }

    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
    }

    /** The base64 blobs carried in string fields (e.g. the detector's JSON tables). */
    public static byte[] decodeBytes(String data) {
        if (data == null) {
            return new byte[0];
        }
        return Base64.decode(data, Base64.DEFAULT);
    }

    public final byte[] toBytes() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Packet fromBytes(byte[] data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return PacketFactory.read(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
