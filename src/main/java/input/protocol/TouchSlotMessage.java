package input.protocol;

import android.graphics.Point;
import android.os.Parcel;

/**
 * Type tag 42.
 */
public final class TouchSlotMessage extends Message2 {
    public final int deviceId;
    public final int code;
    public final int width;
    public final int height;
    public final int rotation;
    public final Point position;

    public TouchSlotMessage(int deviceId, int code, int width, int height, int rotation, Point position) {
        super(42);
        this.deviceId = deviceId;
        this.code = code;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.position = position;
    }

    public TouchSlotMessage(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
        this.code = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotation = in.readInt();
        this.position = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.deviceId);
        out.writeInt(this.code);
        out.writeInt(this.width);
        out.writeInt(this.height);
        out.writeInt(this.rotation);
        out.writeParcelable(this.position, 0);
    }
}
