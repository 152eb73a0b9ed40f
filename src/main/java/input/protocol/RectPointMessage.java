package input.protocol;

import android.graphics.Point;
import android.os.Parcel;

/**
 * Type tag 25. Four ints are followed by a Point, and the reading and writing orders must match
 * field for field.
 */
public final class RectPointMessage extends Message2 {
    public final int x;
    public final int y;
    public final int speed;
    public final int layer;
    public final Point point;

    public RectPointMessage(int x, int y, int speed, int layer, Point point) {
        super(25);
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.layer = layer;
        this.point = point;
    }

    public RectPointMessage(Parcel in) {
        super(in);
        this.x = in.readInt();
        this.y = in.readInt();
        this.speed = in.readInt();
        this.layer = in.readInt();
        this.point = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(speed);
        out.writeInt(layer);
        // A null point is written as a null marker and reads back as null.
        out.writeParcelable(point, 0);
    }
}
