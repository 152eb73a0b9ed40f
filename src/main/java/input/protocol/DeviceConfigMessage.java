package input.protocol;

import android.os.Parcel;

/**
 * Type tag 43. Same layout as AnchorLockedWarningListener (tag 57), so the tag alone selects the
 * class on reading.
 */
public final class DeviceConfigMessage extends Message2 {
    public final int deviceId;
    public final String address;
    public final int config;

    public DeviceConfigMessage(int deviceId, String address, int config) {
        super(43);
        this.deviceId = deviceId;
        this.address = address;
        this.config = config;
    }

    public DeviceConfigMessage(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.address = in.readString();
        this.config = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(deviceId);
        out.writeString(address);
        out.writeInt(config);
    }
}
