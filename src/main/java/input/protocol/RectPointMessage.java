package input.protocol;

import android.graphics.Point;
import android.os.Parcel;

/**
 * Type tag 25. Five ints are followed by a Point, and the reading and writing orders must match
 * field for field.
 */
public final class RectPointMessage extends Message2 {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int layer;
    public final Point origin;

    public RectPointMessage(int left, int top, int right, int bottom, int layer, Point origin) {
        super(25);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.layer = layer;
        this.origin = origin;
    }

    public RectPointMessage(Parcel in) {
        super(in);
        this.left = in.readInt();
        this.top = in.readInt();
        this.right = in.readInt();
        this.bottom = in.readInt();
        this.layer = in.readInt();
        this.origin = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(right);
        out.writeInt(bottom);
        out.writeInt(layer);
        // A null origin is written as a null marker and reads back as null.
        out.writeParcelable(origin, 0);
    }
}
