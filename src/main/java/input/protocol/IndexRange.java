package input.protocol;

import android.os.Parcel;

/**
 * Type tag 51.
 */
public final class IndexRange extends Message2 {
    public final int dx;
    public final int dy;

    public IndexRange(int dx, int dy) {
        super(51);
        this.dx = dx;
        this.dy = dy;
    }

    public IndexRange(Parcel in) {
        super(in);
        this.dx = in.readInt();
        this.dy = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.dx);
        out.writeInt(this.dy);
    }
}
