package input.protocol;

import android.os.Parcel;

/**
 * Type tag 20.
 */
public final class ReadyRequest extends Message2 {
    public final int deviceId;
    public final String address;

    public ReadyRequest(int deviceId, String address) {
        super(20);
        this.deviceId = deviceId;
        this.address = address;
    }

    public ReadyRequest(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeString(this.address);
    }
}
