package input.protocol;

import android.os.Parcel;

/**
 * Type tag 55.
 */
public final class ScaleMessage extends Message2 {
    public final float scale;
    public final float offset;

    public ScaleMessage(float scale, float offset) {
        super(55);
        this.scale = scale;
        this.offset = offset;
    }

    public ScaleMessage(Parcel in) {
        super(in);
        this.scale = in.readFloat();
        this.offset = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeFloat(this.scale);
        out.writeFloat(this.offset);
    }
}
