package input.protocol;

import android.os.Parcel;

/**
 * Type tag 24.
 */
public final class FloatPair extends Message2 {
    public final float offsetX;
    public final float offsetY;

    public FloatPair(float offsetX, float offsetY) {
        super(24);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public FloatPair(Parcel in) {
        super(in);
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeFloat(this.offsetX);
        out.writeFloat(this.offsetY);
    }
}
