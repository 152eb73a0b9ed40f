package input.protocol;

import android.os.Parcel;

/**
 * Type tag 49.
 */
public final class DimensionState extends Message2 {
    public final boolean enabled;
    public final int key;
    public final int slot;
    public final int mode;
    public final int x;
    public final int y;

    public DimensionState(boolean enabled, int key, int slot, int mode, int x, int y) {
        super(49);
        this.enabled = enabled;
        this.key = key;
        this.slot = slot;
        this.mode = mode;
        this.x = x;
        this.y = y;
    }

    public DimensionState(Parcel in) {
        super(in);
        this.enabled = in.readInt() == 1;
        this.key = in.readInt();
        this.slot = in.readInt();
        this.mode = in.readInt();
        this.x = in.readInt();
        this.y = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.enabled ? 1 : 0);
        out.writeInt(this.key);
        out.writeInt(this.slot);
        out.writeInt(this.mode);
        out.writeInt(this.x);
        out.writeInt(this.y);
    }
}
