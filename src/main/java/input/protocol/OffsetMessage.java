/*
 * Carries a pair of float offsets. writeToParcel puts offsetX before offsetY after the type, and
 * the Parcel constructor reads them in that same order, so swapping either side would silently
 * exchange the axes.
 */
package input.protocol;

import android.os.Parcel;

/**
 * Type tag 7.
 */
public final class OffsetMessage extends Message2 {
    public final float offsetX;
    public final float offsetY;

    public OffsetMessage(float offsetX, float offsetY) {
        super(7);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public OffsetMessage(Parcel in) {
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
