/*
 * Carries a rectangle and a flag as one message kind, built with 29 passed to Message2 or read
 * back from a Parcel.
 */
package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Written as type, strength, then bounds; the Parcel constructor reads strength before bounds to
 * match.
 */
public final class RectPacket extends Message2 {
    public final Rect bounds;
    public final boolean strength;

    @Override
    public final void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.strength ? 1 : 0);
        out.writeParcelable(this.bounds, 0);
    }

    public RectPacket(Rect region, boolean strength) {
        super(29);
        this.strength = strength;
        this.bounds = region;
    }

    public RectPacket(Parcel in) {
        super(in);
        // Only 1 gives true; any other int reads as false.
        this.strength = in.readInt() == 1;
        // Rect's class loader lets readParcelable find Rect's CREATOR; a null written by
        // writeParcelable comes back as null.
        this.bounds = (Rect) in.readParcelable(Rect.class.getClassLoader());
    }
}
