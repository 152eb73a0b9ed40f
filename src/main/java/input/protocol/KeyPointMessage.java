package input.protocol;

import android.graphics.PointF;
import android.os.Parcel;

/**
 * Type tag 35.
 */
public final class KeyPointMessage extends Message2 {
    public final boolean clear;
    public final int group;
    public final int index;
    public final PointF point;

    public KeyPointMessage(boolean clear, int group, int index, PointF point) {
        super(35);
        this.clear = clear;
        this.group = group;
        this.index = index;
        this.point = point;
    }

    public KeyPointMessage(Parcel in) {
        super(in);
        this.clear = in.readInt() == 1;
        this.group = in.readInt();
        this.index = in.readInt();
        this.point = in.readParcelable(PointF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.clear ? 1 : 0);
        out.writeInt(this.group);
        out.writeInt(this.index);
        out.writeParcelable(this.point, 0);
    }
}
