package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 41.
 */
public final class RectHolder extends Message2 {
    public final Rect bounds;

    public RectHolder(Rect bounds) {
        super(41);
        this.bounds = bounds;
    }

    public RectHolder(Parcel in) {
        super(in);
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeParcelable(this.bounds, 0);
    }
}
