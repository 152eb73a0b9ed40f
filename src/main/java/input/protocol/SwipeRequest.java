package input.protocol;

import android.graphics.Point;
import android.os.Parcel;

public final class SwipeRequest extends Message2 {
    public final int slot;
    public final int key;
    public final Point point;

    /**
     * Type tag 39. The parcel order is slot, key, then the Point, and a null point reads back
     * as null.
     */
    public SwipeRequest(int slot, int key, Point point) {
        super(39);
        this.slot = slot;
        this.key = key;
        this.point = point;
    }

    public SwipeRequest(Parcel in) {
        super(in);
        this.slot = in.readInt();
        this.key = in.readInt();
        this.point = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(slot);
        out.writeInt(key);
        out.writeParcelable(point, 0);
    }
}
