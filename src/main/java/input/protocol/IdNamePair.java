package input.protocol;

import android.os.Parcel;

/**
 * Type tag 11.
 */
public final class IdNamePair extends Message2 {
    public final int deviceId;
    public final String name;

    public IdNamePair(int deviceId, String name) {
        super(11);
        this.deviceId = deviceId;
        this.name = name;
    }

    public IdNamePair(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeString(this.name);
    }
}
