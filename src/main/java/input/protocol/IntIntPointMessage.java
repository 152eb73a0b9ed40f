package input.protocol;

import android.graphics.Point;
import android.os.Parcel;

public final class IntIntPointMessage extends Message2 {
    public final int first;
    public final int second;
    public final Point point;

    /**
     * Type tag 39. The parcel order is first, second, then the Point, and a null point reads back
     * as null.
     */
    public IntIntPointMessage(int first, int second, Point point) {
        super(39);
        this.first = first;
        this.second = second;
        this.point = point;
    }

    public IntIntPointMessage(Parcel in) {
        super(in);
        this.first = in.readInt();
        this.second = in.readInt();
        this.point = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(first);
        out.writeInt(second);
        out.writeParcelable(point, 0);
    }
}
