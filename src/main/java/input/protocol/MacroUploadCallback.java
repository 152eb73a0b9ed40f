package input.protocol;

import android.os.Parcel;

/**
 * Type tag 30.
 */
public final class MacroUploadCallback extends Message2 {
    public final int deviceId;
    public final String address;
    public final byte[] macro;

    public MacroUploadCallback(int deviceId, String address, byte[] macro) {
        super(30);
        this.deviceId = deviceId;
        this.address = address;
        this.macro = macro;
    }

    public MacroUploadCallback(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.address = in.readString();
        this.macro = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeString(this.address);
        out.writeByteArray(this.macro);
    }
}
