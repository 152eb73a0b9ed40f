package input.protocol;

import android.os.Parcel;

/**
 * Type tag 12.
 */
public final class KeyedFlagPayload extends Message2 {
    public final int deviceId;
    public final String address;
    public final boolean toHub;
    public final byte[] payload;

    public KeyedFlagPayload(int deviceId, String address, boolean toHub, byte[] payload) {
        super(12);
        this.deviceId = deviceId;
        this.address = address;
        this.toHub = toHub;
        this.payload = payload;
    }

    public KeyedFlagPayload(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.address = in.readString();
        this.toHub = in.readInt() == 1;
        this.payload = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeString(this.address);
        out.writeInt(this.toHub ? 1 : 0);
        out.writeByteArray(this.payload);
    }
}
