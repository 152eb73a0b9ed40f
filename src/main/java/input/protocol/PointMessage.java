package input.protocol;

import android.os.Parcel;

/**
 * Type tag 53. Floats are written as 32-bit values, so x and y round-trip exactly.
 */
public final class PointMessage extends Message2 {
    public final float x;
    public final float y;

    public PointMessage(float x, float y) {
        super(53);
        this.x = x;
        this.y = y;
    }

    public PointMessage(Parcel in) {
        super(in);
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeFloat(x);
        out.writeFloat(y);
    }
}
