package input.protocol;

import android.graphics.Rect;
import android.os.Parcel;

/**
 * Type tag 17. Seventeen values follow the tag, mixing ints, int-encoded booleans and two Rects.
 */
public final class WindowStateMessage extends Message2 {
    public final int mode;
    public final int style;
    public final int widthPx;
    public final int heightPx;
    public final int density;
    public final int orientation;
    public final int state;
    public final boolean locked;
    public final Rect bounds;
    public final boolean dimmed;
    public final boolean highlighted;
    public final boolean focused;
    public final Rect safeArea;
    public final boolean muted;
    public final boolean pinned;
    public final int priority;
    public final boolean hidden;

    public WindowStateMessage(int mode, int style, int widthPx, int heightPx, int density, int orientation, Rect bounds, boolean dimmed, boolean highlighted, boolean focused, Rect safeArea, boolean muted, boolean pinned, int priority, boolean hidden) {
        super(17);
        this.mode = mode;
        this.style = style;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
        this.orientation = orientation;
        // This constructor fixes state at 1 and locked at false; only the Parcel constructor
        // yields other values.
        this.state = 1;
        this.locked = false;
        this.bounds = bounds;
        this.dimmed = dimmed;
        this.highlighted = highlighted;
        this.focused = focused;
        this.safeArea = safeArea;
        this.muted = muted;
        this.pinned = pinned;
        this.priority = priority;
        this.hidden = hidden;
    }

    /**
     * Reads in exactly writeToParcel's order. Adding a field means inserting it at the same
     * position in both methods, or every later value shifts.
     */
    public WindowStateMessage(Parcel in) {
        super(in);
        this.mode = in.readInt();
        this.style = in.readInt();
        this.widthPx = in.readInt();
        this.heightPx = in.readInt();
        this.density = in.readInt();
        this.orientation = in.readInt();
        this.state = in.readInt();
        this.locked = in.readInt() == 1;
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
        this.dimmed = in.readInt() == 1;
        this.highlighted = in.readInt() == 1;
        this.focused = in.readInt() == 1;
        this.safeArea = in.readParcelable(Rect.class.getClassLoader());
        this.muted = in.readInt() == 1;
        this.pinned = in.readInt() == 1;
        this.priority = in.readInt();
        this.hidden = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.mode);
        out.writeInt(this.style);
        out.writeInt(this.widthPx);
        out.writeInt(this.heightPx);
        out.writeInt(this.density);
        out.writeInt(this.orientation);
        out.writeInt(this.state);
        out.writeInt(this.locked ? 1 : 0);
        // A null rect round-trips as null, and the read side loads it with Rect's class loader.
        out.writeParcelable(this.bounds, 0);
        out.writeInt(this.dimmed ? 1 : 0);
        out.writeInt(this.highlighted ? 1 : 0);
        out.writeInt(this.focused ? 1 : 0);
        out.writeParcelable(this.safeArea, 0);
        out.writeInt(this.muted ? 1 : 0);
        out.writeInt(this.pinned ? 1 : 0);
        out.writeInt(this.priority);
        out.writeInt(this.hidden ? 1 : 0);
    }
}
