package input.protocol;

import android.os.Parcel;

public final class GridScaleMessage extends BaseRecord {
    public final int pointerId;
    public final int action;
    public final float x;
    public final float y;

    /**
     * The arguments put the scales first, but the parcel writes pointerId and action before the two
     * floats, so the two orders differ.
     */
    public GridScaleMessage(float x, float y, int pointerId, int action) {
        super(5);
        this.pointerId = pointerId;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    public GridScaleMessage(Parcel in) {
        super(in);
        this.pointerId = in.readInt();
        this.action = in.readInt();
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(pointerId);
        out.writeInt(action);
        out.writeFloat(x);
        out.writeFloat(y);
    }
}
