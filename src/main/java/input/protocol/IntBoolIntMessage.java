/*
 * Carries count, locked and index under type tag 36. locked travels as an int between the two int
 * fields. Reading and writing use the same wire order, count, locked, index, even though the
 * constructor's argument order differs.
 */
package input.protocol;

import android.os.Parcel;

public final class IntBoolIntMessage extends Message2 {
    public final int count;
    public final boolean locked;
    public final int index;

    /**
     * The constructor takes index before locked, while the parcel carries locked before index.
     */
    public IntBoolIntMessage(int count, int index, boolean locked) {
        super(36);
        this.count = count;
        this.locked = locked;
        this.index = index;
    }

    public IntBoolIntMessage(Parcel in) {
        super(in);
        this.count = in.readInt();
        // Reads true only for exactly 1. writeToParcel always writes 1 or 0.
        this.locked = in.readInt() == 1;
        this.index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(count);
        out.writeInt(locked ? 1 : 0);
        out.writeInt(index);
    }
}
