/*
 * Wraps one android.graphics.Rect as a message with type tag 31. The Parcel constructor reads the
 * rect right after super(in), in the same position writeToParcel writes it after the type.
 */
package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

public final class BoundsMessage extends Message2 {
    public final Rect rect;

    public BoundsMessage(Rect rect) {
        super(31);
        this.rect = rect;
    }

    public BoundsMessage(Parcel in) {
        super(in);
        this.rect = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        // writeParcelable accepts a null rect and writes a null marker, which readParcelable turns
        // back into null.
        out.writeParcelable(rect, 0);
    }
}
