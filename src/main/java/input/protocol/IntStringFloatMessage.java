package input.protocol;

import android.os.Parcel;

public final class IntStringFloatMessage extends Message2 {
    public final int deviceId;
    public final String name;
    public final int level;

    public IntStringFloatMessage(int deviceId, String name, int level) {
        super(57);
        this.deviceId = deviceId;
        this.name = name;
        this.level = level;
    }

    public IntStringFloatMessage(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        // The string sits between two ints, so its length prefix decides where level starts. A
        // null name reads back as null.
        this.name = in.readString();
        this.level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(deviceId);
        out.writeString(name);
        out.writeInt(level);
    }
}
