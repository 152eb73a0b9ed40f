package input.protocol;

import android.os.Parcel;

/**
 * type 10. The ten fields go into the parcel in a fixed order: deviceId, seven strings, batteryLevel,
 * connectionType. The reading constructor must follow exactly the same sequence.
 */
public final class DeviceInfoMessage extends Message2 {
    public final int deviceId;
    public final String model;
    public final String hardwareVersion;
    public final boolean connectionType;
    public final String vendorId;
    public final String name;
    public final int batteryLevel;
    public final String address;
    public final String firmwareVersion;
    public final String productId;

    @Override
    public final void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        // Null strings are allowed. Parcel.writeString marks them, and readString returns null on
        // the other side.
        out.writeString(this.address);
        out.writeString(this.name);
        out.writeString(this.model);
        out.writeString(this.firmwareVersion);
        out.writeString(this.hardwareVersion);
        out.writeString(this.vendorId);
        out.writeString(this.productId);
        out.writeInt(this.batteryLevel);
        out.writeInt(this.connectionType ? 1 : 0);
    }

    public DeviceInfoMessage(int deviceId, String address, String name, String model, String firmwareVersion, String hardwareVersion, String vendorId, String productId, int batteryLevel, boolean connectionType) {
        super(10);
        this.deviceId = deviceId;
        this.address = address;
        this.name = name;
        this.model = model;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.vendorId = vendorId;
        this.productId = productId;
        this.batteryLevel = batteryLevel;
        this.connectionType = connectionType;
    }

    public DeviceInfoMessage(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.address = in.readString();
        this.name = in.readString();
        this.model = in.readString();
        this.firmwareVersion = in.readString();
        this.hardwareVersion = in.readString();
        this.vendorId = in.readString();
        this.productId = in.readString();
        this.batteryLevel = in.readInt();
        // Only an exact 1 reads back as true.
        this.connectionType = in.readInt() == 1;
    }
}
