package input.protocol;

import android.os.Parcel;

/**
 * Type tag 37.
 */
public final class TaggedRecord extends Message2 {
    public final int slot;
    public final byte index;
    public final int value;
    public final boolean enabled;
    public final boolean visible;
    public final int flags;

    public TaggedRecord(int slot, byte index, int value, boolean enabled, boolean visible, int flags) {
        super(37);
        this.slot = slot;
        this.index = index;
        this.value = value;
        this.enabled = enabled;
        this.visible = visible;
        this.flags = flags;
    }

    public TaggedRecord(Parcel in) {
        super(in);
        this.slot = in.readInt();
        this.index = in.readByte();
        this.value = in.readInt();
        this.enabled = in.readInt() == 1;
        this.visible = in.readInt() == 1;
        this.flags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out) {
        out.writeInt(this.type);
        out.writeInt(this.slot);
        out.writeByte(this.index);
        out.writeInt(this.value);
        out.writeInt(this.enabled ? 1 : 0);
        out.writeInt(this.visible ? 1 : 0);
        out.writeInt(this.flags);
    }
}
