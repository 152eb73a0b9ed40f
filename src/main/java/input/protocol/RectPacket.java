package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Written as type, enabled, then bounds; the Parcel constructor reads enabled before bounds to
 * match.
 */
public final class RectPacket extends Message2 {
    public final Rect bounds;
    public final boolean enabled;

    @Override
    public final void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.enabled ? 1 : 0);
        out.writeParcelable(this.bounds, 0);
    }

    public RectPacket(Rect region, boolean enabled) {
        super(29);
        this.enabled = enabled;
        this.bounds = region;
    }

    public RectPacket(Parcel in) {
        super(in);
        this.enabled = in.readInt() == 1;
        // The class loader of Rect is passed so readParcelable can rebuild the Rect.
        this.bounds = (Rect) in.readParcelable(Rect.class.getClassLoader());
    }
}
