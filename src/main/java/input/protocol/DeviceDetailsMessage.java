package input.protocol;

import android.os.Parcel;

/**
 * Type tag 44.
 */
public final class DeviceDetailsMessage extends Message2 {
    public final int deviceId;
    public final String address;
    public final String versionName;
    public final int versionCode;

    public DeviceDetailsMessage(int deviceId, String address, String versionName, int versionCode) {
        super(44);
        this.deviceId = deviceId;
        this.address = address;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public DeviceDetailsMessage(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.address = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeString(this.address);
        out.writeString(this.versionName);
        out.writeInt(this.versionCode);
    }
}
