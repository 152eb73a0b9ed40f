package input.protocol;

import android.os.Parcel;

public final class OffsetMessage extends BaseRecord {
    public final float offsetX;
    public final float offsetY;
    public final float offsetZ;

    /**
     * Three floats follow super(in) in x, y, z order, and writeToParcel must keep that order.
     */
    public OffsetMessage(Parcel parcel) {
        super(parcel);
        this.offsetX = parcel.readFloat();
        this.offsetY = parcel.readFloat();
        this.offsetZ = parcel.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeFloat(offsetX);
        out.writeFloat(offsetY);
        out.writeFloat(offsetZ);
    }
}
