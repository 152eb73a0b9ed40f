package input.protocol;

import android.os.Parcel;

public final class IntBoolIntMessage extends Message2 {
    public final int count;
    public final boolean active;
    public final int index;

    /**
     * The constructor takes index before active, while the parcel carries active before index.
     */
    public IntBoolIntMessage(int count, int index, boolean active) {
        super(36);
        this.count = count;
        this.active = active;
        this.index = index;
    }

    public IntBoolIntMessage(Parcel in) {
        super(in);
        this.count = in.readInt();
        this.active = in.readInt() == 1;
        this.index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(type);
        out.writeInt(count);
        out.writeInt(active ? 1 : 0);
        out.writeInt(index);
    }
}
