package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 21.
 */
public final class RectPairMessage extends Message2 {
    public final Rect region;
    public final Rect protectRegion;

    public RectPairMessage(Rect region, Rect protectRegion) {
        super(21);
        this.region = region;
        this.protectRegion = protectRegion;
    }

    public RectPairMessage(Parcel in) {
        super(in);
        this.region = in.readParcelable(Rect.class.getClassLoader());
        this.protectRegion = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeParcelable(this.region, 0);
        out.writeParcelable(this.protectRegion, 0);
    }
}
