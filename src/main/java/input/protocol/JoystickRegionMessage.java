package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 34. The region is stored by reference as passed.
 */
public final class JoystickRegionMessage extends Message2 {
    public final Rect region;

    public JoystickRegionMessage(Rect region) {
        super(34);
        this.region = region;
    }

    public JoystickRegionMessage(Parcel in) {
        super(in);
        this.region = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeParcelable(region, 0);
    }
}
