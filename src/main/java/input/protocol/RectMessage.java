package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 34. The rect is stored by reference as passed.
 */
public final class RectMessage extends Message2 {
    public final Rect rect;

    public RectMessage(Rect rect) {
        super(34);
        this.rect = rect;
    }

    public RectMessage(Parcel in) {
        super(in);
        this.rect = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeParcelable(rect, 0);
    }
}
