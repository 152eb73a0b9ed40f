package input.protocol;

import android.os.Parcel;

public final class Vector3Message extends BaseRecord {
    public final float x;
    public final float y;
    public final float z;

    /**
     * Three floats follow super(in) in x, y, z order, and writeToParcel must keep that order.
     */
    public Vector3Message(float x, float y, float z) {
        super(6);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3Message(Parcel parcel) {
        super(parcel);
        this.x = parcel.readFloat();
        this.y = parcel.readFloat();
        this.z = parcel.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(z);
    }
}
